/*
 * Maintains the road's stake point list. The user can pick a point, add one at a mileage and
 * offset, generate points over a mileage range with optional left and right side points, or import
 * points from a file. The add and calculate buttons both open RoadCalcStakeNodeActivity under the
 * button_Add request code, and the returned AddPegMode extra chooses single or range handling.
 * Import goes through DataFormatImportActivityV2 under request code 234. Each route writes to
 * RoadManager's point list, reloadNodes copies that list into nodeList for the adapter, and finish
 * saves it.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.RoadListAdapter;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.ReadFormatFactory;

import java.util.ArrayList;

public class RoadStakePointNodeListActivity extends CommonGridBaseActivity {

    /**
     * When true, a result code other than 998, or a 998 result with no intent, closes this screen.
     */
    private boolean closeOnDone = false;

    /**
     * The adapter's backing list. It is cleared and refilled in place, so the adapter built from
     * it keeps seeing current rows.
     */
    ArrayList<RoadSectionItem> nodeList = new ArrayList<>();


    /**
     * Returns the position and the point stake mode under result 998. finish then saves the point
     * list.
     */
    private void returnSelectedPosition(int nPos) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SelectedPosition", nPos);
        returnIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
        setResult(998, returnIntent);
        finish();
    }

    private void startAddPegActivity() {
        Intent newIntent = new Intent(this, RoadCalcStakeNodeActivity.class);
        newIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
        newIntent.putExtra("AddPegMode", 1);
        startActivityForResult(newIntent, R.id.button_Add);
    }

    @Override
    public void onItemClicked(int position) {
        // A tap toggles the row in batch mode and otherwise returns it straight away.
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


        // If the adapter cannot be built, the grid gets no adapter and no rows are loaded. An
        // existing adapter is reused.
        try {
            if ( null == selectionManager) {
                selectionManager = new RoadListAdapter(this, this, nodeList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        reloadNodes();

        // OK is hidden, so a point is picked by tapping it. Import is shown because importItems
        // handles it here.
        setVisibilityById(R.id.button_OK, View.GONE);
        setVisibilityById(R.id.button_Import, View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_road_stake_point_node_list;
    }

    @Override
    protected void onAddItem() {
        Intent newIntent = new Intent(this, RoadCalcStakeNodeActivity.class);
        newIntent.putExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_POINT.getValue());
        newIntent.putExtra("AddPegMode", 0);
        startActivityForResult(newIntent, R.id.button_Add);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        // Deletes from the last position backwards. With ascending positions such as 1 and 4, row
        // 4 goes first, so removing it cannot shift row 1.
        AbstractSectionList sectionList = RoadManager.getInstance().getPointList();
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

    /**
     * Saves the point list before closing, including the close that follows a picked row.
     */
    @Override
    public void finish() {
        RoadManager.getInstance().getPointList().saveSections();
        super.finish();
    }

    @Override
    protected void importItems() {
        Intent newIntent = new Intent();
        if (AppHelper.getConfig().isNotMiniSurvey()) {
            newIntent.setClass(this, DataFormatImportActivityV2.class);

        } else {
            newIntent.setClass(this, DataFormatImportActivityV2.class);
        }
        // The import screen receives the current format type's code and answers under request code
        // 234, which onActivityResult matches.
        newIntent.putExtra("DataFormatType", ReadFormatFactory.getInstance().getFormatType().getCode());
        startActivityForResult(newIntent, 234);
    }

    @Override
    protected void exportItems() {

    }

    @Override
    protected void confirmSelection() {
        int nSelectPos = selectionManager.getSelectedPosition();

        // With no selection (-1 after each reload), OK does nothing.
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
        // A 998 result with a null intent falls through to the close-on-done branch instead of
        // being ignored.
        if (998 == resultCode && i != null) {
            if (requestCode == R.id.button_Add) {
                int nAddPegMode = i.getIntExtra("AddPegMode", 0);

                if (0 == nAddPegMode) {
                    // A single point uses the returned Offset (default 0.0) together with the
                    // angle (default 90.0), so it can lie off the centre line.
                    double dblMileage = i.getDoubleExtra("Mileage", 0.0);
                    boolean bAfterMileage = i.getBooleanExtra("AfterMileage", false);
                    double dbOffsetAngle = i.getDoubleExtra("OffsetAngle", 90.0);
                    double dbOffset = i.getDoubleExtra("Offset", 0.0);
                    String strPtName = i.getStringExtra("PointName");

                    tagStakeNode stakeNode = new tagStakeNode();
                    RoadManager.getInstance().getNodeFormMileage(dblMileage, bAfterMileage, dbOffset, dbOffsetAngle, stakeNode);
                    stakeNode.setName(strPtName);

                    RoadSectionItem sectionItem = new RoadSectionItem();
                    sectionItem.type = 4;
                    sectionItem.setNode(stakeNode);
                    sectionItem.crossAngle = dbOffsetAngle;
                    // The height comes from the item's mileage and reversed fields, so it is read
                    // after setNode.
                    sectionItem.height = RoadManager.getInstance().getVtcSectionDesignHeight(sectionItem.mileage, sectionItem.reversed);

                    // The item is passed to the point list's findInsertIndex, and the reload shows
                    // the resulting list.
                    RoadManager.getInstance().getPointList().findInsertIndex(sectionItem);

                    reloadNodes();
                } else if (1 == nAddPegMode) {
                    double dbStartMileage = i.getDoubleExtra("StartMileage", 0.0);
                    double dbEndMileage = i.getDoubleExtra("EndMileage", 0.0);

                    MakeType stakeMakeType = RoadStakeoutConfig.getInstance().getMakeType();
                    double dbMileageInterval = RoadStakeoutConfig.getInstance().getMileageInterval();
                    double dbPointTargetOffset = RoadStakeoutConfig.getInstance().getPointTargetOffset();

                    AbstractSectionList sectionList = RoadManager.getInstance().getPointList();
                    // The list is cleared before designCalculate, so a failed design run leaves it
                    // empty.
                    sectionList.clearSections();

                    if (ErrorType.SUCCEED == RoadManager.getInstance().designCalculate(stakeMakeType,
                            dbMileageInterval,
                            dbPointTargetOffset)) {

                        // The side offsets are read only after a successful run. An offset within
                        // 0.0001 of zero adds no point on that side.
                        double dbRoadLeftOffset = RoadStakeoutConfig.getInstance().getRoadLeftOffset();
                        double dbRoadRightOffset = RoadStakeoutConfig.getInstance().getRoadRightOffset();

                        // nIndex counts every road node, skipped ones included, so the left and
                        // right alternation below follows the full node list and not only the
                        // nodes that are kept.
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

                            // Side points are ordered by the parity of nIndex: even indexes give
                            // left, centre, right, and odd ones give right, centre, left. Nodes A
                            // (0) and B (1) yield A_L, A, A_R, B_R, B, B_L, so each node starts on
                            // the side where the previous one ended.
                            if(0 == (nIndex %2) && Math.abs(dbRoadLeftOffset) > 0.0001)
                            {
                                tagStakeNode stakeNodeOffset = new tagStakeNode();
                                // The left point is placed with the negated left offset at 90.0
                                // degrees, so a left offset of 3.5 is passed as -3.5, while the
                                // right offset is passed as given. Each side point takes the
                                // centre node's code and its name followed by _L or _R.
                                RoadManager.getInstance().getNodeFormMileage(stakeNode.getMileage(), stakeNode.isAfterMileage(), -dbRoadLeftOffset, 90.0, stakeNodeOffset);

                                stakeNodeOffset.setCode(stakeNode.getCode());
                                stakeNodeOffset.setName(TextUtil.format2("%s_L", stakeNode.getName()));

                                RoadSectionItem sectionItem = new RoadSectionItem();
                                sectionItem.setNode(stakeNodeOffset);
                                sectionItem.type = 4;
                                sectionItem.height = dbHeight;
                                sectionList.appendSection(sectionItem);
                            }
                            else if(1 == (nIndex%2) && Math.abs(dbRoadRightOffset) > 0.0001)
                            {
                                tagStakeNode stakeNodeOffset = new tagStakeNode();
                                RoadManager.getInstance().getNodeFormMileage(stakeNode.getMileage(), stakeNode.isAfterMileage(), dbRoadRightOffset, 90.0, stakeNodeOffset);

                                stakeNodeOffset.setCode(stakeNode.getCode());
                                stakeNodeOffset.setName(TextUtil.format2("%s_R", stakeNode.getName()));

                                RoadSectionItem sectionItem1 = new RoadSectionItem();
                                sectionItem1.setNode(stakeNodeOffset);
                                sectionItem1.type = 4;
                                sectionItem1.height = dbHeight;
                                sectionList.appendSection(sectionItem1);
                            }

                            // The centre point keeps the type a new RoadSectionItem starts with,
                            // while every side point is set to type 4. All points from one node
                            // share the centre's design height.
                            RoadSectionItem sectionItem = new RoadSectionItem();
                            sectionItem.setNode(stakeNode);
                            sectionItem.height = dbHeight;
                            sectionList.appendSection(sectionItem);

                            if(1 == (nIndex%2) && Math.abs(dbRoadLeftOffset) > 0.0001)
                            {
                                tagStakeNode stakeNodeOffset = new tagStakeNode();
                                RoadManager.getInstance().getNodeFormMileage(stakeNode.getMileage(), stakeNode.isAfterMileage(), -dbRoadLeftOffset, 90.0, stakeNodeOffset);

                                stakeNodeOffset.setCode(stakeNode.getCode());
                                stakeNodeOffset.setName(TextUtil.format2("%s_L", stakeNode.getName()));

                                RoadSectionItem sectionItem1 = new RoadSectionItem();
                                sectionItem1.setNode(stakeNodeOffset);
                                sectionItem1.type = 4;
                                sectionItem1.height = dbHeight;
                                sectionList.appendSection(sectionItem1);
                            }
                            else if(0 == (nIndex%2) && Math.abs(dbRoadRightOffset) > 0.0001)
                            {
                                tagStakeNode stakeNodeOffset = new tagStakeNode();
                                RoadManager.getInstance().getNodeFormMileage(stakeNode.getMileage(), stakeNode.isAfterMileage(), dbRoadRightOffset, 90.0, stakeNodeOffset);

                                stakeNodeOffset.setCode(stakeNode.getCode());
                                stakeNodeOffset.setName(TextUtil.format2("%s_R", stakeNode.getName()));

                                RoadSectionItem sectionItem1 = new RoadSectionItem();
                                sectionItem1.setNode(stakeNodeOffset);
                                sectionItem1.type = 4;
                                sectionItem1.height = dbHeight;
                                sectionList.appendSection(sectionItem1);
                            }
                        }
                    }

                    // Runs designCalculate again with interval -1.0 and offset 0.0 after the loop,
                    // whether or not the first run succeeded.
                    RoadManager.getInstance().designCalculate(stakeMakeType,
                            -1.0,
                            0.0);

                    reloadNodes();
                }
            } else if (234 == (requestCode&0xFFFF)) {
                // FormatKeyId (default -1) and RootPath are passed to loadFile, and nothing in the
                // list changes if loading fails.
                int nFormatKeyId = i.getIntExtra("FormatKeyId", -1);
                String strCsvFileName = i.getStringExtra("RootPath");
                if (ReadFormatFactory.getInstance().loadFile(nFormatKeyId, strCsvFileName)) {
                    AbstractSectionList sectionList = RoadManager.getInstance().getPointList();
                    ArrayList<RoadCheckRecord> resultList = ReadFormatFactory.getInstance().getResults();
                    for (int index = 0; index < resultList.size(); index++) {
                        RoadCheckRecord item = resultList.get(index);

                        // An item is imported if it has a position or a mileage. Items without a
                        // mileage get it from their north, east and elevation, and any item whose
                        // conversion fails is skipped silently.
                        if (item.hasNorthEast || item.hasMileage) {
                            if (!item.hasMileage) {
                                tagStakeResult stakeResult = new tagStakeResult();
                                if (ErrorType.SUCCEED != RoadManager.getInstance().stakeCalculate(item.north, item.east, item.elevation, stakeResult)) {
                                    continue;
                                }

                                item.mileage = stakeResult.getMileage();
                                item.isMileageBack = stakeResult.isAfterMileage();
                                item.offset = stakeResult.getOffset();
                            }

                            // Once the item has a mileage, from the file or from the conversion,
                            // the height and the node are derived from it using the item's offset
                            // at 90.0 degrees. Items are appended in result order as type 4.
                            double dbHeight = RoadManager.getInstance().getVtcSectionDesignHeight(item.mileage, item.isMileageBack);

                            tagStakeNode stakeNode = new tagStakeNode();
                            RoadManager.getInstance().getNodeFormMileage(item.mileage, item.isMileageBack, item.offset, 90.0, stakeNode);
                            RoadSectionItem sectionItemCenter = new RoadSectionItem();
                            sectionItemCenter.setNode(stakeNode);

                            RoadSectionItem sectionItem = new RoadSectionItem();
                            sectionItem.setNode(stakeNode);
                            sectionItem.type = 4;
                            sectionItem.height = dbHeight;
                            sectionList.appendSection(sectionItem);
                        }
                    }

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
     * Copies each point of RoadManager's point list into nodeList and clears the selection, so
     * returned positions index that list.
     */
    private void reloadNodes() {
        AbstractSectionList sectionList = RoadManager.getInstance().getPointList();

        nodeList.clear();
        for (int i = 0; i < sectionList.getSectionCount(); i++) {
            RoadSectionItem sectionItem = sectionList.getSection(i);

            nodeList.add(sectionItem);
        }

        selectionManager.setSelectedPosition(-1);
    }

}
