/*
 * Shows the road's transect list for picking an entry, adding a single peg, or regenerating the
 * list over a mileage range. Both add routes open RoadCalcStakeNodeActivity under the button_Add
 * request code, and the AddPegMode extra in the result chooses single or range handling. Changes
 * go to RoadManager's transect list, and reloadNodes copies it into nodeList for the adapter.
 * finish saves the list, so returning a pick also saves it.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CrossSectionAdapter2;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.config.RoadStakeoutConfig;

import java.util.ArrayList;

public class RoadStakeTransectNodeListActivity extends CommonGridBaseActivity {

    /**
     * When true, a result code other than 998, or a 998 result with no intent, closes this screen.
     */
    private boolean closeOnDone = false;

    /**
     * The adapter's backing list. reloadNodes refills this object in place, so the adapter built
     * from it keeps seeing current rows.
     */
    ArrayList<RoadSectionItem> nodeList = new ArrayList<>();


    /**
     * Returns the position and the transect stake mode under result 998. finish then saves the
     * transect list.
     */
    private void returnSelectedPosition(int nPos) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SelectedPosition", nPos);
        returnIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue());
        setResult(998, returnIntent);
        finish();
    }

    private void startAddPegActivity() {
        Intent newIntent = new Intent(this, RoadCalcStakeNodeActivity.class);
        newIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue());
        newIntent.putExtra("AddPegMode", 1);
        startActivityForResult(newIntent, R.id.button_Add);
    }

    @Override
    public void onItemClicked(int position) {
        // A tap toggles the row in batch mode and otherwise returns it at once.
        if (selectionManager.isSelectionMode()) {
            // 批量管理模式：切换选中状态
            selectionManager.toggleSelection(position);
        } else {
            // 非批量管理模式：返回选中项
            returnSelectedPosition(position);
        }
    }

    @Override
    protected void setupAdapter() {
        setTextById(R.id.button_Add, getString(R.string.button_add_peg));

        setClickListenerById(R.id.button_Calculate, new View.OnClickListener() {
            public void onClick(View v) {
                startAddPegActivity();
            }
        });


        // If the adapter cannot be built, the grid gets no adapter and nothing is loaded. An
        // existing adapter is reused.
        try {
            if ( null == selectionManager) {
                selectionManager = new CrossSectionAdapter2(this, this, nodeList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        reloadNodes();

        // OK is hidden, so an entry is picked by tapping it.
        setVisibilityById(R.id.button_OK, View.GONE);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_road_stake_point_node_list;
    }

    @Override
    protected void onAddItem() {
        Intent newIntent = new Intent(this, RoadCalcStakeNodeActivity.class);
        newIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_TRANSECT.getValue());
        newIntent.putExtra("AddPegMode", 0);
        startActivityForResult(newIntent, R.id.button_Add);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        AbstractSectionList sectionList = RoadManager.getInstance().getTransectList();
        // Walks the positions from the end. With ascending positions 0 and 3, row 3 is removed
        // first, so removing row 0 afterwards cannot shift it.
        for (int i = positions.size() - 1; i >= 0; i--) {
            sectionList.removeSection(positions.get(i));
        }
        reloadNodes();
    }

    @Override
    protected void deleteItem(int nPos) {
    }

    @Override
    protected void toggleBatchMode() {
    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    protected void shareItems() {

    }

    @Override
    protected void importItems() {

    }

    @Override
    protected void exportItems() {

    }

    @Override
    public void finish() {
        // Saves the transect list before closing, including the close that follows a pick.
        RoadManager.getInstance().getTransectList().saveSections();
        super.finish();
    }

    @Override
    protected void confirmSelection() {
        int nSelectPos = selectionManager.getSelectedPosition();

        // Each reload sets the selection to -1, so OK does nothing until a row is chosen.
        if ( nSelectPos < 0 ) {
            return;
        }

        returnSelectedPosition(nSelectPos);
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void openItem(int nPos) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // A 998 result with a null intent falls through to the close-on-done branch.
        if (998 == resultCode && i != null) {
            if (requestCode == R.id.button_Add) {
                int nAddPegMode = i.getIntExtra("AddPegMode", 0);

                if (0 == nAddPegMode) {
                    double dblMileage = i.getDoubleExtra("Mileage", 0.0);
                    boolean bAfterMileage = i.getBooleanExtra("AfterMileage", false);
                    double dbOffsetAngle = i.getDoubleExtra("OffsetAngle", 90.0);
                    String strPtName = i.getStringExtra("PointName");

                    tagStakeNode stakeNode = new tagStakeNode();
                    // A single peg is placed on the centre line at offset 0.0, at the returned
                    // mileage and angle (default 90.0).
                    RoadManager.getInstance().getNodeFormMileage(dblMileage, bAfterMileage, 0.0, dbOffsetAngle, stakeNode);
                    stakeNode.setName(strPtName);

                    RoadSectionItem sectionItem = new RoadSectionItem();
                    sectionItem.setNode(stakeNode);
                    sectionItem.type = 4;
                    sectionItem.crossAngle = dbOffsetAngle;
                    // The height comes from the item's mileage and reversed fields, so it is read
                    // after setNode.
                    sectionItem.height = RoadManager.getInstance().getVtcSectionDesignHeight(sectionItem.mileage, sectionItem.reversed);
                    // The item is passed to the transect list's findInsertIndex, and the reload
                    // shows the resulting list.
                    RoadManager.getInstance().getTransectList().findInsertIndex(sectionItem);

                    reloadNodes();
                } else if (1 == nAddPegMode) {
                    double dbStartMileage = i.getDoubleExtra("StartMileage", 0.0);
                    double dbEndMileage = i.getDoubleExtra("EndMileage", 0.0);

                    MakeType stakeMakeType = RoadStakeoutConfig.getInstance().getMakeType();
                    double dbMileageInterval = RoadStakeoutConfig.getInstance().getMileageInterval();
                    double dbPointTargetOffset = RoadStakeoutConfig.getInstance().getPointTargetOffset();

                    AbstractSectionList sectionList = RoadManager.getInstance().getTransectList();
                    // The list is cleared before the design run, so it stays empty if
                    // designCalculate fails.
                    sectionList.clearSections();

                    if (ErrorType.SUCCEED == RoadManager.getInstance().designCalculate(stakeMakeType,
                            dbMileageInterval,
                            dbPointTargetOffset)) {
                        // Each road node inside the range becomes one transect with its design
                        // height. For example, with an end of 250.00 a node at 250.004 stays and
                        // one at 250.006 is skipped.
                        for (int nIndex = 0;
                                nIndex < RoadManager.getInstance().getRoadNodeCount();
                                nIndex++) {
                            tagStakeNode stakeNode = new tagStakeNode();
                            RoadManager.getInstance().getRoadNodeItem(nIndex, stakeNode);
                            // The dialog shows the range to the distance decimals (2 at the fewest), so a
                            // road end 0.005 past the shown value stays.
                            if (stakeNode.getMileage() < dbStartMileage - 0.005 || stakeNode.getMileage() > dbEndMileage + 0.005) {
                                continue;
                            }

                            double dbHeight = RoadManager.getInstance().getVtcSectionDesignHeight(stakeNode.getMileage(), stakeNode.isAfterMileage());

                            RoadSectionItem sectionItem = new RoadSectionItem();
                            sectionItem.setNode(stakeNode);
                            sectionItem.height = dbHeight;
                            sectionList.appendSection(sectionItem);
                        }
                    }

                    // Runs designCalculate again with interval -1.0 and offset 0.0 after the loop,
                    // whether or not the first run succeeded.
                    RoadManager.getInstance().designCalculate(stakeMakeType,
                            -1.0,
                            0.0);

                    reloadNodes();
                }
            }
        } else {
            if (closeOnDone) {
                finish();
            }
        }
    }

    /**
     * Copies each entry of RoadManager's transect list into nodeList and clears the selection, so
     * returned positions index that list.
     */
    private void reloadNodes() {
        AbstractSectionList sectionList = RoadManager.getInstance().getTransectList();

        nodeList.clear();
        for (int i = 0; i < sectionList.getSectionCount(); i++) {
            RoadSectionItem sectionItem = sectionList.getSection(i);
            nodeList.add(sectionItem);
        }

        selectionManager.setSelectedPosition(-1);
    }

}
