/*
 * Keeps an in-memory list of super-high items for a road section and shows it in a grid whose
 * adapter also acts as the fragment's selection manager. Adding, inserting and editing all open
 * EditSuperHighItemActivity from the host activity. The edited item comes back as a string in the
 * result, and onActivityResult parses it and places it in the list. Request code 0xc2 means add or
 * insert, 0xde means replace, and only result code 998 is acted on. The selection-based methods
 * read the selectionManager that setupAdapter assigns.
 */
package com.melvilor.survey.road;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.SuperHighItemAdapter;
import com.melvilor.lineroadlib.tagSuperHighItem;

import java.util.ArrayList;

public class RoadSectionSuperHighFragment extends CommonGridBaseFragment {

    /**
     * Every setter, add and delete changes this list in place, so the list object given to the
     * adapter in setupAdapter and returned by getSuperHighItems stays current.
     */
    private ArrayList<tagSuperHighItem> superHighItems = new ArrayList<tagSuperHighItem>();

    public ArrayList<tagSuperHighItem> getSuperHighItems() {
        return superHighItems;
    }

    /**
     * Sends no Position extra, so unless the editor returns one, the -1 default in
     * onActivityResult makes the new item append at the end.
     */
    public void startAddItem() {
        Intent intent = new Intent(getContext(), EditSuperHighItemActivity.class);
        getActivity().startActivityForResult(intent, 0xc2);
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list, so the
     * adapter's reference stays valid.
     */
    public void setSuperHighItems(ArrayList<tagSuperHighItem> superHighItems) {
        this.superHighItems.clear();
        this.superHighItems.addAll(superHighItems);
    }

    @Override
    public void onItemShare() {
        // This starts an insert, not an edit. The selected index goes out as Position under the
        // add request code, so the returned item lands before the selected row. With no selection
        // (-1) nothing happens.
        int position = this.selectionManager.getSelectedPosition();
        if (position < 0)
            return;

        Intent intent = new Intent(getContext(), EditSuperHighItemActivity.class);
        intent.putExtra("Position", position);

        getActivity().startActivityForResult(intent, 0xc2);
    }

    @Override
    public void loadData() {
        if (this.rootView == null)
            return;

        // Resets the selection after each change so that an old index cannot outlive a shortened
        // list. It does nothing before the view exists.
        this.selectionManager.setSelectedPosition(-1);
    }

    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    public void onItemEdit() {
        int position = this.selectionManager.getSelectedPosition();
        if (position < 0)
            return;

        tagSuperHighItem item = (tagSuperHighItem) this.selectionManager.getItem(position);

        Intent intent = new Intent(getContext(), EditSuperHighItemActivity.class);
        intent.putExtra("Position", position);
        // The item travels as its toString text, and onActivityResult rebuilds it with parseString
        // from the same SuperHighItem extra.
        intent.putExtra("SuperHighItem", item.toString());

        getActivity().startActivityForResult(intent, 0xde);
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.title_road_add_height);
    }

    @Override
    public void onUpdateView() {}

    @Override
    protected void setupAdapter() {
        SuperHighItemAdapter superHighAdapter;
        // If the adapter constructor throws, the error is only printed, and the grid gets no
        // adapter and no data load.
        try {
            superHighAdapter = new SuperHighItemAdapter(getContext(), this, superHighItems);

            this.selectionManager = superHighAdapter;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.gridView.setAdapter(superHighAdapter);

        loadData();
    }

    @Override
    protected void shareItems() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled editor, a missing intent or another request code is ignored. Only result
        // code 998 with data and one of this fragment's two request codes is handled.
        if (resultCode == 998 && data != null && (requestCode == 0xc2 || requestCode == 0xde)) {
            int postion = data.getIntExtra("Position", -1);

            tagSuperHighItem item = new tagSuperHighItem();

            item.parseString(data.getStringExtra("SuperHighItem"));

            // For an add, a Position inside the list inserts before that index. For example, with
            // 3 items Position 1 puts the new item at index 1 and shifts the old items at 1 and 2
            // to 2 and 3. A value of -1 or any out-of-range value appends.
            if (requestCode == 0xc2) {
                if (postion >= 0 && postion < superHighItems.size())
                    this.superHighItems.add(postion, item);
                else
                    this.superHighItems.add(item);
            } else if (requestCode == 0xde) {
                // An edit replaces the item at Position in place, so the list length is unchanged.
                this.superHighItems.set(postion, item);
            }

            loadData();

            // 自动添加下一项
            if (data.getBooleanExtra("NextItem", false)) {
                startAddItem();
            }
        }
    }

    @Override
    protected void deleteItem(int position) {
        this.superHighItems.remove(position);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> selectPositions) {
        // Removes from the last listed position backwards. With ascending positions such as [1,
        // 3], index 3 goes first, so index 1 still names the intended item. Forward order would
        // remove 1 and then the item that was at 4.
        for (int i = selectPositions.size() - 1; i >= 0; i--) {
            this.superHighItems.remove(selectPositions.get(i).intValue());
        }

        loadData();
    }
}
