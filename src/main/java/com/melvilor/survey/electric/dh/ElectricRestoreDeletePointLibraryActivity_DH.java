/*
 * Lists the electric DH point ids from ProjectDatabase in a grid and lets the user mark them
 * deleted. setupAdapter builds an ElectricPointAdapter2 over pointIds, attaches it and fills the
 * list. Single and batch deletes mark each id deleted in the database, then drop it from pointIds.
 */
package com.melvilor.survey.electric.dh;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.ElectricPointAdapter2;
import com.melvilor.project.data.ProjectDatabase;

import java.util.ArrayList;

public class ElectricRestoreDeletePointLibraryActivity_DH extends CommonGridBaseActivity {
    /**
     * Ids behind the grid; reloadPointList clears and refills this same object rather than
     * replacing the one handed to the adapter.
     */
    ArrayList<Long> pointIds = new ArrayList<Long>();

    private void reloadPointList() {
        pointIds.clear();
        pointIds.addAll(ProjectDatabase.getInstance().getElectricDhPointIds());
        // Clears the selection (-1) because old positions may now point at other ids.
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void onAddItem() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 998 with non-null data is handled; any other result leaves the list
        // untouched.
        if (resultCode != 998) {
            return;
        }

        if (data == null) {
            return;
        }

        // The request code is the id of the button that opened the screen: Add re-reads the ids,
        // Edit only clears the selection.
        if (requestCode == R.id.button_Add) {
            reloadPointList();
        } else if (requestCode == R.id.button_Edit) {
            selectionManager.setSelectedPosition(-1);
        }
    }

    public void onDataChanged() {

    }

    @Override
    public void onItemClicked(int position) {
        // Outside multi-select, with no selected position (-1), the click goes to
        // selectPoint; otherwise the base class handles it.
        if (!selectionManager.isSelectionMode() && selectionManager.getSelectedPosition() < 0) {
            selectPoint(position);
        } else {
            super.onItemClicked(position);
        }
    }

    @Override
    protected void exportItems() {

    }

    @Override
    protected void importItems() {

    }

    @Override
    protected void setupAdapter() {
        setTitleText(getString(R.string.title_restore_data));
        setVisibilityById(R.id.button_Export, View.VISIBLE);

        setVisibilityById(R.id.button_OK, View.GONE);
        setTextById(R.id.button_OK, getString(R.string.button_restore));

        try {
            // The adapter is built once; if construction throws, the method returns before the
            // grid gets an adapter or the list is loaded.
            if (selectionManager == null) {
                selectionManager = new ElectricPointAdapter2(this, this, pointIds);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        reloadPointList();
    }

    @Override
    protected void deleteItem(int position) {
        // The point is marked deleted first, then the int overload of remove drops that index;
        // position must be in range.
        long pointId = pointIds.get(position);
        ProjectDatabase.getInstance().markPointDeleted(pointId);
        pointIds.remove(position);
    }

    @Override
    public void onItemEdit() {
        int position = selectionManager.getSelectedPosition();

        if (position < 0) {
            return;
        }

        selectPoint(position);
    }

    @Override
    protected void confirmSelection() {

    }

    @Override
    protected void deleteItems(ArrayList<Integer> selectionSet) {
        // Collect the ids first so removing by value does not shift the selected indices
        ArrayList<Long> listPointIdDelete = new ArrayList<>();
        for (int i = 0; i < selectionSet.size(); ++i) {
            long lPointIdDelete = pointIds.get(selectionSet.get(i));
            listPointIdDelete.add(lPointIdDelete);
        }

        for (int i = 0; i < listPointIdDelete.size(); ++i) {
            long lPointIdDelete = listPointIdDelete.get(i);
            ProjectDatabase.getInstance().markPointDeleted(lPointIdDelete);

            // The argument is a Long, so ArrayList.remove(Object) drops the first equal id, not an
            // index.
            pointIds.remove(listPointIdDelete.get(i));
        }

        selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void toggleBatchMode() {
    }

    @Override
    protected void shareItems() {

    }

    @Override
    public void openItem(int position) {
    }

    protected void selectPoint(int position) {
        // A negative position, such as -1 for no selection, is ignored.
        if (position < 0) {
            return;
        }

        long lPointId = pointIds.get(position);
    }
}
