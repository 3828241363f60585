package com.melvilor.survey.road;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.RoadBridgeAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagRoadBridgeItem;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Manages a working copy of the bridge list of the road being staked out, like the conical slope
 * library. The road behind it is only rewritten when the user saves (OK) or stakes a bridge (OK
 * with a bridge chosen), which starts the bridge stakeout at its first node.
 */
public class RoadBridgeLibraryManageActivity extends CommonGridBaseActivity {

    private boolean dataChanged = false;

    private boolean returnToSurveyMain = false;

    private StakeRoadManager libraryManager = null;

    private ArrayList<tagRoadBridgeItem> items = new ArrayList<tagRoadBridgeItem>();

    private void closeActivity() {
        super.finish();
    }

    private void reloadItems() {
        items.clear();

        for (int i = 0; i < libraryManager.getRoadBridgeCount(); i++) {
            tagRoadBridgeItem roadBridgeItem = new tagRoadBridgeItem();
            libraryManager.getRoadBridgeItem(i, roadBridgeItem);
            items.add(roadBridgeItem);
        }
    }

    @Override
    protected void setupAdapter() {
        setTitleText(getString(R.string.title_road_bridge));

        try {
            if (null == selectionManager) {
                selectionManager = new RoadBridgeAdapter(this, this, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        setVisibilityById(R.id.button_Import, View.VISIBLE);

        // From the menu and from the survey screen alike, the list is the road being staked out.
        returnToSurveyMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);
        libraryManager = RoadManager.getInstance();

        reloadItems();
    }

    @Override
    protected void onAddItem() {
        startActivityForResult(new Intent(this, EditRoadBridgeItemActivity.class), R.id.button_Add);
    }

    @Override
    protected void importItems() {
        // a text file of bridges, one in its string form a line
        Intent intent = new Intent(this, FileSelectActivity.class);
        ArrayList<String> formatNames = new ArrayList<>();
        formatNames.add(getString(R.string.title_road_bridge) + "(*.txt)");
        intent.putStringArrayListExtra("FileFormatList", formatNames);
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
    public void openItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }

        writeItems();

        RoadStakeout stakeout = RoadManager.getInstance();
        stakeout.setStakeType(RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE);
        stakeout.setRoadIndex(position);
        stakeout.setBridgeNodeIndex(0);

        if (!returnToSurveyMain) {
            Intent intent = new Intent(this, MainPointSurveyActivity.class);
            intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode());
            startActivity(intent);
        }
        setResult(100);
        closeActivity();
    }

    private void writeItems() {
        dataChanged = false;

        libraryManager.clearRoadBridge();

        for (int i = 0; i < items.size(); i++) {
            libraryManager.addRoadBridgeItem(items.get(i));
        }
    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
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
                    RoadBridgeLibraryManageActivity.this.confirmSelection();
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                    RoadBridgeLibraryManageActivity.this.closeActivity();
                }
            });

            dialog.show();
        } else {
            closeActivity();
        }
    }

    @Override
    protected void confirmSelection() {
        // With a bridge chosen, OK stakes it out
        if (selectionManager.getSelectedPosition() >= 0) {
            openItem(selectionManager.getSelectedPosition());
            return;
        }

        writeItems();

        setResult(100);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (998 != resultCode || null == data) {
            return;
        }

        if (R.id.button_Add == requestCode) {
            tagRoadBridgeItem item = new tagRoadBridgeItem();
            item.parseString(data.getStringExtra("RoadBridgeItem"));
            items.add(item);
            dataChanged = true;
            selectionManager.setSelectedPosition(-1);

            // Next opens the editor again for another bridge
            if (data.getBooleanExtra("NextItem", false)) {
                onAddItem();
            }
        } else if (R.id.button_Import == requestCode) {
            String path = data.getStringExtra("RootPath");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        tagRoadBridgeItem item = new tagRoadBridgeItem();
                        item.parseString(line.trim());
                        items.add(item);
                        dataChanged = true;
                    }
                }
            } catch (IOException | RuntimeException e) {
                showPromptById(R.string.string_prompt_import_file_failed);
            }
            selectionManager.setSelectedPosition(-1);
        }
    }
}
