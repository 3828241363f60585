/*
 * Lists the road's cross-section items for picking one. It reuses the cross-section node screen's
 * click handling, its result code and its save on finish, but hides the add, import and normal
 * function controls. The adapter is kept out of batch mode, so a tap returns the row position
 * straight away.
 */
package com.melvilor.survey.road;

import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.custom.CrossSectionListAdapter;
import com.melvilor.lineroadlib.tagCrossSectionItem;

import java.util.ArrayList;

public class RoadStakeCrossSectionItemListActivity extends RoadStakeCrossSectionNodeListActivity {

    private ArrayList<tagCrossSectionItem> itemList = new ArrayList<>();


    @Override
    protected void setupAdapter() {

        setVisibilityById(R.id.button_Add, View.GONE);
        setVisibilityById(R.id.button_Import, View.GONE);

        try {
            if (selectionManager == null) {
                selectionManager = new CrossSectionListAdapter(this, this, itemList);
            }
            selectionManager.setSelectionMode(false);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        reloadNodes();

        setVisibilityById(R.id.layout_function_normal, View.GONE);
    }


    /**
     * Rebuilds itemList from RoadManager: for each index it creates an empty tagCrossSectionItem,
     * lets getCrossSectionItem fill it, and adds it. It then clears the adapter's selection.
     */
    @Override
    protected void reloadNodes() {
        itemList.clear();
        for (int i = 0; i < RoadManager.getInstance().getCrossSectionCount(); i++) {
            tagCrossSectionItem sectionItem = new tagCrossSectionItem();

            RoadManager.getInstance().getCrossSectionItem(i, sectionItem);

            itemList.add(sectionItem);
        }

        selectionManager.setSelectedPosition(-1);
    }

}
