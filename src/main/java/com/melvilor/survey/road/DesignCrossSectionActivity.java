/*
 * Shows the StakeRoadManager singleton's cross sections in a grid and applies edits straight to
 * the manager rather than to a working copy. Deletions call removeCrossSectionItem, and
 * reloadItems then rebuilds items from the manager. Add and edit open EditCrossSectItemActivity,
 * with edit passing the item as a string and its position. There is no save step: the OK button is
 * hidden and confirmSelection only finishes.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CrossSectionAdapter;
import com.melvilor.lineroadlib.tagCrossSectionItem;

import java.util.ArrayList;

public class DesignCrossSectionActivity extends CommonGridBaseActivity {

    /**
     * Rebuilt from the manager on each reload; the adapter is constructed with this list.
     */
    ArrayList<tagCrossSectionItem> items = new ArrayList<>();

    /**
     * Reloading clears the selection, since a selected index may now point at a different row or
     * past the end.
     */
    private void reloadItems() {
        items.clear();
        for (int i = 0; i < StakeRoadManager.getInstance().getCrossSectionCount(); i++) {
            tagCrossSectionItem crossSectionItem = new tagCrossSectionItem();
            StakeRoadManager.getInstance().getCrossSectionItem(i, crossSectionItem);
            items.add(crossSectionItem);
        }

        // 数据已经改变
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void onSelectModeChanged() {
        super.onSelectModeChanged();

        // Hides the normal function bar again after the base class has handled the mode change,
        // matching what setupAdapter sets.
        setVisibilityById(R.id.layout_function_normal, View.GONE);
    }

    @Override
    protected void setupAdapter() {
        setVisibilityById(R.id.button_OK, View.GONE);
        setVisibilityById(R.id.button_Import, View.VISIBLE);

        setVisibilityById(R.id.layout_function_normal, View.GONE);

        setTitleText(getString(R.string.title_road_cross_section));

        try {
            // Only the first call builds the adapter; if construction throws, the grid has no
            // adapter and loading is skipped.
            if (null == selectionManager) {
                selectionManager = new CrossSectionAdapter(this, this, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        reloadItems();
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
    protected void onAddItem() {
        startActivityForResult(new Intent(this, EditCrossSectItemActivity.class),R.id.button_Add);
    }

    @Override
    protected void deleteItem(int position) {
        StakeRoadManager.getInstance().removeCrossSectionItem(position);

        // 重新加载数据
        reloadItems();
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

        tagCrossSectionItem crossSectionItem = (tagCrossSectionItem) selectionManager.getItem(position);

        Intent intent = new Intent();
        intent.putExtra("Position", position);
        intent.putExtra("CrossSectionItem", crossSectionItem.toString());
        intent.setClass(this, EditCrossSectItemActivity.class);
        startActivityForResult(intent, R.id.button_Edit);
    }

    @Override
    public void openItem(int position) {

    }

    @Override
    public void onItemApply() {

    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        // Removing from the last position down keeps earlier positions valid when they are
        // ascending, e.g. positions 1 and 3 remove row 3 and then row 1.
        for (int i = positions.size() - 1; i >= 0; --i) {
            StakeRoadManager.getInstance().removeCrossSectionItem(positions.get(i));
        }

        // 重新加载数据
        reloadItems();
    }

    @Override
    protected void confirmSelection() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onItemClicked(int position) {

    }
}
