package com.melvilor.survey.road;

import android.content.DialogInterface;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.RoadBridgeAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.lineroadlib.tagRoadBridgeItem;

import java.util.ArrayList;

/**
 * Manages a working copy of the road's bridge list, like the conical slope library. The road
 * behind it is only rewritten when the user saves in confirmSelection.
 */
public class RoadBridgeLibraryManageActivity extends CommonGridBaseActivity {

    private boolean dataChanged = false;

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

        // Opened from the survey screen, the list is the road being staked out.
        libraryManager = getIntent().getBooleanExtra("ReturnToSurveyMain", false) ? RoadManager.getInstance() : StakeRoadManager.getInstance();

        reloadItems();
    }

    @Override
    protected void onAddItem() {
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
    public void openItem(int position) {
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

            dialog.show2();
        } else {
            closeActivity();
        }
    }

    @Override
    protected void confirmSelection() {
        dataChanged = false;

        libraryManager.clearRoadBridge();

        for (int i = 0; i < items.size(); i++) {
            libraryManager.addRoadBridgeItem(items.get(i));
        }

        setResult(100);
        finish();
    }
}
