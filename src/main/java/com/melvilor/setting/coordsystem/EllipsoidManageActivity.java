/*
 * Shows the ellipsoids stored in the EllipsoidData singleton in a grid and manages them. Add and
 * edit open EditEllipsoidActivity, with the button ids used as request codes. A reply with result
 * 998 carries the ellipsoid string under "EllipsoidParam"; it is parsed and either appended or
 * written back at the returned "Position". Choosing an item sends its string back to the caller
 * under "EllipsoidParameter" with result 998, and onDestroy saves EllipsoidData.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CoordSystemAdapter;

import java.util.ArrayList;

public class EllipsoidManageActivity extends CommonGridBaseActivity {

    /**
     * Backing list of the adapter; reloadList refills it in place, so the adapter keeps the same
     * list object.
     */
    private ArrayList<ProjectionParameters> ellipsoidList = new ArrayList<>();

    @Override
    protected void setupAdapter() {
        setTitleText(getString(R.string.string_ellipsoid_manage));

        try {
            // The adapter is built once; if construction throws, the grid gets no adapter and no
            // list is loaded.
            if (selectionManager == null) {
                selectionManager = new CoordSystemAdapter(this, this, ellipsoidList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);
        reloadList();
    }

    private void reloadList() {
        // The list is rebuilt from EllipsoidData in the same order, so list positions equal
        // manager indices. The selection is cleared because old positions may no longer match.
        ellipsoidList.clear();
        for (int i = 0; i < EllipsoidData.getInstance().getCount(); ++i) {
            ellipsoidList.add(EllipsoidData.getInstance().get(i));
        }
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void onAddItem() {
        Intent intent = new Intent(EllipsoidManageActivity.this, EditEllipsoidActivity.class);
        // R.id.button_Add doubles as the request code that onActivityResult checks before
        // appending the result.
        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void deleteItem(int position) {
        EllipsoidData.getInstance().remove(position);
        reloadList();
    }

    @Override
    public void onItemEdit() {
        int row = selectionManager.getSelectedPosition();

        if (row < 0) {
            return;
        }

        ProjectionParameters ellipsoidParameter = (ProjectionParameters) selectionManager.getItem(row);

        Intent intent = new Intent(EllipsoidManageActivity.this, EditEllipsoidActivity.class);
        // The row goes out as "Position" and is read back from the reply, so the edited entry
        // replaces the same index.
        intent.putExtra("Position", row);
        intent.putExtra("EllipsoidParam", ellipsoidParameter.toString());
        startActivityForResult(intent, R.id.button_Edit);
    }

    /**
     * Does nothing with the selected row. It is not the row's Apply, which the adapter sends to
     * onItemApply and so to openItem with the selected row.
     */
    public void onSelectionCheck() {
        int row = selectionManager.getSelectedPosition();
        if (row < 0) {
        }
    }

    @Override
    protected void deleteItems(ArrayList<Integer> selectedList) {
        // Walking from the last selected position down keeps the lower positions valid while
        // entries are removed from EllipsoidData, as long as the positions are ascending.
        // ellipsoidList is refreshed only afterwards, so getItem still sees the old order.
        for (int i = selectedList.size() - 1; i >= 0; --i) {
            ProjectionParameters ellipsoidParameter = (ProjectionParameters) selectionManager.getItem(selectedList.get(i).intValue());
            // 内置椭球不可删除
            if (ellipsoidParameter.projectIndex < 0x100) {
                continue;
            }

            EllipsoidData.getInstance().remove(selectedList.get(i).intValue());
        }

        reloadList();
    }

    @Override
    protected void confirmSelection() {
        // Closes without a result; only openItem sets one.
        finish();
    }

    @Override
    protected void exportItems() {
    }

    @Override
    protected void importItems() {
    }

    @Override
    protected void shareItems() {
    }

    @Override
    protected void toggleBatchMode() {
    }

    /**
     * 选则椭球.
     *
     * @param position 选择的位置
     */
    @Override
    public void openItem(int position) {
        if (position < 0) {
            return;
        }

        ProjectionParameters ellipsoidParameter = (ProjectionParameters) selectionManager.getItem(position);

        Intent intentTransit = new Intent();
        intentTransit.putExtra("EllipsoidParameter", ellipsoidParameter.toString());
        // 998 is the result code EllipsoidFragment checks for request 1508.
        setResult(998, intentTransit);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, or a missing intent, leaves the list as it is.
        if (resultCode == 998 && data != null) {
            ProjectionParameters ellipsoidParameter = new ProjectionParameters();
            ellipsoidParameter.parseString(data.getStringExtra("EllipsoidParam"));

            if (R.id.button_Add == requestCode) {
                EllipsoidData.getInstance().add(ellipsoidParameter);
            } else if (R.id.button_Edit == requestCode) {
                int position = data.getIntExtra("Position", -1);
                EllipsoidData.getInstance().set(position, ellipsoidParameter);
            }

            reloadList();

            return;
        }
    }

    @Override
    public void onDestroy() {
        // Saves before the base teardown so that added, edited and deleted entries are written
        // out.
        EllipsoidData.getInstance().save();
        super.onDestroy();
    }
}
