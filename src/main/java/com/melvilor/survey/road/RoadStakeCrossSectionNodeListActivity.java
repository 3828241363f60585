/*
 * Shows the road's cross-section list in a grid and lets the user pick a section, add a single
 * peg, or regenerate the list over a mileage range. Both add routes open RoadCalcStakeNodeActivity
 * under the same request code. The returned AddPegMode extra tells them apart: 0 comes from the
 * add button and 1 from the calculate button. Every change goes to the list held by RoadManager
 * and is copied into nodeList by reloadNodes. finish saves that list, so returning a pick saves it
 * too.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.RoadSectionListAdapter;
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.config.RoadStakeoutConfig;

import java.util.ArrayList;

public class RoadStakeCrossSectionNodeListActivity extends CommonGridBaseActivity {

    /**
     * When true, a result code other than 998 also closes this screen.
     */
    private boolean closeOnDone = false;

    /**
     * The adapter's backing list. reloadNodes clears and refills this same object rather than
     * replacing it, so the adapter built from it keeps reading the current rows.
     */
    private ArrayList<RoadSectionItem> nodeList = new ArrayList<>();


    /**
     * Hands back the row position and the cross-section stake mode under result code 998, the code
     * this screen also expects from its child. finish then saves the list.
     */
    private void returnSelectedPosition(int nPos) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SelectedPosition", nPos);
        returnIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION.getValue());
        setResult(998, returnIntent);
        finish();
    }


    private void startAddPegActivity() {
        Intent newIntent = new Intent(this, RoadCalcStakeNodeActivity.class);
        newIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION.getValue());
        newIntent.putExtra("AddPegMode", 1);
        startActivityForResult(newIntent, R.id.button_Add);
    }

    @Override
    public void onItemClicked(int position) {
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

        // Point-type sections lose the add and calculate buttons, and further down their normal
        // function bar is hidden while OK stays. Other types keep add and calculate and lose OK.
        CrossSectionType sectionType = RoadManager.getInstance().getCrossSectionType();

        if (sectionType == CrossSectionType.CROSS_SECTION_TYPE_POINT) {
            setVisibilityById(R.id.button_Add, View.GONE);
            setVisibilityById(R.id.button_Calculate, View.GONE);
        }

        setClickListenerById(R.id.button_Calculate, new View.OnClickListener() {
            public void onClick(View v) {
                startAddPegActivity();
            }
        });


        // If the adapter cannot be built the method stops here, leaving the grid without an
        // adapter and nothing loaded. A later call reuses an adapter that already exists.
        try {
            if ( null == selectionManager) {
                selectionManager = new RoadSectionListAdapter(this, this, nodeList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        // This has to run after the adapter exists, because reloadNodes clears the adapter's
        // selection.
        reloadNodes();

        if (RoadManager.getInstance().getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_POINT) {
            setVisibilityById(R.id.layout_function_normal, View.GONE);
        }
        else {
            setVisibilityById(R.id.button_OK, View.GONE);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_road_stake_point_node_list;
    }

    @Override
    protected void onAddItem() {
        Intent newIntent = new Intent(this, RoadCalcStakeNodeActivity.class);
        newIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION.getValue());
        newIntent.putExtra("AddPegMode", 0);
        startActivityForResult(newIntent, R.id.button_Add);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        CrossSectionList nodeList = RoadManager.getInstance().getCrossSectionList();
        // Removes rows from the last given position backwards. With ascending positions 2 and 5,
        // row 5 goes first, so 2 still names the intended row; going forwards would delete the row
        // that had been at 6.
        for (int i = positions.size() - 1; i >= 0; i--) {
            nodeList.removeSection(positions.get(i));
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

    /**
     * Saves the cross-section list before closing, and this includes the close that follows a
     * picked row.
     */
    @Override
    public void finish() {
        RoadManager.getInstance().getCrossSectionList().saveSections();
        super.finish();
    }

    @Override
    protected void confirmSelection() {
        int nSelectPos = selectionManager.getSelectedPosition();

        // Every reload resets the selection to -1, so OK does nothing until a row is chosen.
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
        // A 998 result with a different request code, or with no intent, is ignored. Only a
        // different result code reaches the close-on-done branch.
        if (998 == resultCode) {
            if (requestCode == R.id.button_Add) {
                if (i != null) {
                    int nAddPegMode = i.getIntExtra("AddPegMode", 0);

                    if (0 == nAddPegMode) {
                        // A single peg is placed on the centre line at offset 0.0, using the
                        // returned mileage and angle; the angle defaults to 90.0 when absent.
                        double dblMileage = i.getDoubleExtra("Mileage", 0.0);
                        boolean bAfterMileage = i.getBooleanExtra("AfterMileage", false);
                        double dbOffsetAngle = i.getDoubleExtra("OffsetAngle", 90.0);
                        String strPtName = i.getStringExtra("PointName");

                        tagStakeNode stakeNode = new tagStakeNode();
                        RoadManager.getInstance().getNodeFormMileage(dblMileage, bAfterMileage, 0.0, dbOffsetAngle, stakeNode);
                        stakeNode.setName(strPtName);

                        RoadSectionItem sectionItem = new RoadSectionItem();
                        sectionItem.setNode(stakeNode);
                        sectionItem.type = 4;
                        sectionItem.crossAngle = dbOffsetAngle;
                        // The height is looked up from the item's mileage and reversed fields, so
                        // it is read after setNode.
                        sectionItem.height = RoadManager.getInstance().getVtcSectionDesignHeight(sectionItem.mileage, sectionItem.reversed);
                        // The new item is passed to the list's findInsertIndex, and the reload
                        // below shows the list as it now stands.
                        RoadManager.getInstance().getCrossSectionList().findInsertIndex(sectionItem);

                        reloadNodes();
                    } else if (1 == nAddPegMode) {
                        double dbStartMileage = i.getDoubleExtra("StartMileage", 0.0);
                        double dbEndMileage = i.getDoubleExtra("EndMileage", 0.0);

                        MakeType stakeMakeType = RoadStakeoutConfig.getInstance().getMakeType();
                        double dbMileageInterval = RoadStakeoutConfig.getInstance().getMileageInterval();
                        double dbPointTargetOffset = RoadStakeoutConfig.getInstance().getPointTargetOffset();

                        CrossSectionList sectionList = RoadManager.getInstance().getCrossSectionList();
                        // The old sections are cleared before the design run, so the list stays
                        // empty if designCalculate fails.
                        sectionList.clearSections();

                        if (ErrorType.SUCCEED == RoadManager.getInstance().designCalculate(stakeMakeType,
                                dbMileageInterval,
                                dbPointTargetOffset)) {
                            // Each road node inside the range becomes one section with its design
                            // height. For example, with a start of 100.00 a node at 99.996 is kept
                            // and one at 99.994 is skipped.
                            for (int nIndex = 0;
                                    nIndex < RoadManager.getInstance().getRoadNodeCount();
                                    nIndex++) {
                                tagStakeNode stakeNode = new tagStakeNode();
                                RoadManager.getInstance().getRoadNodeItem(nIndex, stakeNode);
                                // The dialog shows the range to the distance decimals (2 at
                                // the fewest), so a road end 0.005 past the shown value stays.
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

                        // Runs designCalculate again with interval -1.0 and offset 0.0 once the
                        // loop is done, whether or not the first run succeeded.
                        RoadManager.getInstance().designCalculate(stakeMakeType,
                                -1.0,
                                0.0);

                        reloadNodes();
                    }
                }
            }
        } else {
            if (closeOnDone) {
                finish();
            }
        }
    }

    /**
     * Copies each section of RoadManager's cross-section list into nodeList and clears the
     * selection. Positions returned later therefore index that list.
     */
    protected void reloadNodes() {
        nodeList.clear();

        CrossSectionList sectionList = RoadManager.getInstance().getCrossSectionList();
        for (int i = 0; i < sectionList.getSectionCount(); i++) {
            RoadSectionItem sectionItem = sectionList.getSection(i);

            nodeList.add(sectionItem);
        }

        selectionManager.setSelectedPosition(-1);
    }

}
