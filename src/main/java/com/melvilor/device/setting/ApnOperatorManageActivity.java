/*
 * Shows the operator entries held by the ApnOperatorManager singleton in a grid, and lets the user
 * add, edit, delete or pick one. operatorItems is refilled from the manager in index order after
 * each change, so a grid position is also the manager index used by removeItem and updateItem. Add
 * and edit open EditApnOperatorItemActivity, using the button ids as request codes. The editor's
 * result is an item in text form under result code 998, and onActivityResult parses it back.
 * Picking an item returns its text to the caller under the same code.
 */
package com.melvilor.device.setting;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.GridItemAdapter;

import java.util.ArrayList;

public class ApnOperatorManageActivity extends CommonGridBaseActivity
{
  /**
   * The same list object is handed to the adapter, so reloadOperatorList refills it in place
   * instead of replacing it.
   */
  private ArrayList<RadioParams> operatorItems = new ArrayList<>();

  private void reloadOperatorList() {
    operatorItems.clear();

    for (int i = 0; i < ApnOperatorManager.getInstance().getCount(); ++i) {
      operatorItems.add(ApnOperatorManager.getInstance().getItem(i));
    }

    // Reloading can shift positions, so the selection is cleared; onItemEdit does nothing
    // while the selection is negative.
    selectionManager.setSelectedPosition(-1);
  }

  @Override
  protected void setupAdapter() {
    setTitleText(getString(R.string.title_operator_manage));

    try {
      if (null == selectionManager) {
        // The adapter is created once and then reused. If the constructor throws, the grid gets no
        // adapter and the list is never loaded.
        selectionManager = new GridItemAdapter(this, this, operatorItems);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    gridView.setAdapter(selectionManager);

    reloadOperatorList();
  }

  @Override
  protected void onAddItem() {
    Intent intent = new Intent();
    intent.setClass(this, EditApnOperatorItemActivity.class);
    startActivityForResult(intent, R.id.button_Add);
  }

  /**
   * Only items with an index of 256 or above may be removed.
   */
  private boolean isRemovable(int position) {
    final RadioParams radioParams = (RadioParams) selectionManager.getItem(position);
    // Reads the item through the adapter, so the position is checked against the list as last
    // loaded, not against the manager's current contents.
    return radioParams.channelIndex >= 256;
  }

  @Override
  protected void deleteItem(int position) {
    if (!isRemovable(position))
      return;

    // The grid position is valid as a manager index because operatorItems copies the manager in
    // index order.
    ApnOperatorManager.getInstance().removeItem(position);
    reloadOperatorList();
  }

  @Override
  public void onItemEdit() {
    int             curPos   = selectionManager.getSelectedPosition();
    if (curPos < 0)
      return;

    RadioParams operatorItem = (RadioParams) selectionManager.getItem(curPos);
    Intent intent      = new Intent();
    // The item travels as its toString text, which comes back for RadioParams.parseFrom. Position
    // lets the edited result return to the same index.
    intent.putExtra("ApnOperatorItem", operatorItem.toString());
    intent.putExtra("Position", curPos);
    intent.setClass(this, EditApnOperatorItemActivity.class);
    startActivityForResult(intent, R.id.button_Edit);
  }


  @Override
  protected void deleteItems(ArrayList<Integer> selectIDList) {
    // Walks the selection from its end and reloads only afterwards. When positions are listed in
    // ascending order, every higher position is removed before a lower one, so the remaining
    // positions still mean the same item in the manager and in the adapter that isRemovable reads.
    for (int i = selectIDList.size() - 1; i >= 0; --i) {
      if (!isRemovable(selectIDList.get(i)))
        continue;

      ApnOperatorManager.getInstance().removeItem(selectIDList.get(i));
    }

    reloadOperatorList();
  }

  @Override
  public void finish() {
    // Every exit through finish, including confirmSelection and openItem, saves the manager's
    // changes.
    ApnOperatorManager.getInstance().save();

    super.finish();
  }

  @Override
  public void onItemApply() {
    int curPos = selectionManager.getSelectedPosition();
    if (curPos < 0)
      return;

  }

  @Override
  protected void confirmSelection() {
    finish();
  }

  @Override
  public void openItem(int position) {
    if (position < 0)
      return;

    RadioParams operatorParams = (RadioParams) selectionManager.getItem(position);

    Intent intent = new Intent();
    intent.putExtra("ApnOperatorItem", operatorParams.toString());
    // 998 is the same result code that onActivityResult accepts from the editor.
    setResult(998, intent);
    finish();
  }

  @Override
  protected void toggleBatchMode() {
  }

  @Override
  protected void shareItems() {
  }

  @Override
  protected void exportItems() {
  }

  @Override
  protected void importItems() {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (998 != resultCode || null == data)
      return;

    RadioParams operatorParams = new RadioParams();
    operatorParams.parseFrom(data.getStringExtra("ApnOperatorItem"));

    if (R.id.button_Add == requestCode) {
      ApnOperatorManager.getInstance().addItem(operatorParams);
      reloadOperatorList();
    } else if (R.id.button_Edit == requestCode) {
      // A result without Position passes -1 to updateItem.
      int position = data.getIntExtra("Position", -1);
      ApnOperatorManager.getInstance().updateItem(position, operatorParams);
      reloadOperatorList();
    }

  }

}
