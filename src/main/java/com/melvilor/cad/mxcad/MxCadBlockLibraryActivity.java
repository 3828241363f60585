/*
 * Grid screen that lists CAD block entries collected by MxCadPointCollector for stakeout.
 * setupAdapter builds the adapter over the shared blocks list, shows the waiting overlay through
 * uiHandler, and loads the entries on a worker thread. When loading ends, the worker posts message
 * 2, and the handler hides the overlay and refills the list with entries that have points. Tapping
 * an item toggles the selection, and finish does nothing while the collector is scanning.
 */
package com.melvilor.cad.mxcad;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CadBlockAdapter;

import java.util.ArrayList;

public class MxCadBlockLibraryActivity extends CommonGridBaseActivity {

  /**
   * The adapter gets this list by reference, and reloadBlockList refills it in place.
   */
  private ArrayList<BlockEntry> blocks = new ArrayList<BlockEntry>();

  @Override
  protected void deleteItem(int index) {
  }

  @Override
  protected void deleteItems(ArrayList<Integer> arrayItem) {
  }

  @Override
  protected void setupAdapter() {
    setTitleText(getString(R.string.string_cad_block_stakeout));
    setVisibilityById(R.id.button_Add, View.GONE);
    setTextById(R.id.button_OK, getString(R.string.button_stakeout));

    try {
      if (selectionManager == null) {
        // The adapter is created only once, so later calls reuse the selection manager that
        // already wraps blocks.
        selectionManager = new CadBlockAdapter(this, this, blocks);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    gridView.setAdapter(selectionManager);

    uiHandler.sendEmptyMessage(1);

    // Load the block entries off the UI thread
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Runs off the UI thread; message 2 is sent only after loading returns, so the list is
        // refilled on the UI thread.
        MxCadPointCollector.getInstance().loadBlockEntries();
        uiHandler.sendEmptyMessage(2);
      }
    }).start();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }


  private void reloadBlockList() {
    blocks.clear();

    // Entries with no points are skipped, so grid positions can differ from collector indices: if
    // entry 1 of 0–2 is empty, entries 0 and 2 sit at positions 0 and 1.
    for (int i = 0; i < MxCadPointCollector.getInstance().getEntryCount(); ++i) {
      BlockEntry blockEntry = MxCadPointCollector.getInstance().getEntry(i);
      if (blockEntry.points.size() > 0) {
        blocks.add(blockEntry);
      }
    }

    // The old selected position may point to another entry after the refill, so the selection is
    // cleared.
    selectionManager.setSelectedPosition(-1);
  }

  Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          setWaitingVisible(true);
          break;
        case 2:
          setWaitingVisible(false);
          reloadBlockList();
          break;
      }
      super.handleMessage(msg);
    }
  };

  @Override
  public void onItemClicked(int index) {
    // Selecting the selected item again clears the selection
    if (selectionManager.getSelectedPosition() == index) {
        // Clicking position 2 twice first selects it and then resets the selection to -1.
        index = -1;
    }

      selectionManager.setSelectedPosition(index);
  }

  private void startStakeout(int index) {

  }

  @Override
  public void onItemOpen() {
    int index = selectionManager.getSelectedPosition();
    // -1 means nothing is selected, so opening does nothing.
    if (index < 0) {
      return;
    }
    startStakeout(index);
  }

  @Override
  protected void onAddItem() {}

  @Override
  public void onDataChanged() {}

  @Override
  public void openItem(int index) {}

  @Override
  public void finish() {
    if (MxCadPointCollector.getInstance().isScanning()) {
      return;
    }
    super.finish();
  }

  @Override
  protected void exportItems() {  }

  @Override
  protected void confirmSelection() {
    // Sets result 998 without an Intent before closing.
    setResult(998);
    finish();
  }

  @Override
  protected void toggleBatchMode() {  }

  @Override
  protected void shareItems() {  }

  @Override
  protected void importItems() {  }
}
