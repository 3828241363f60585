/*
 * Manages the saved map server configurations held by the WmsLayerManager singleton, letting the
 * user add, delete, check and share them. loadServers rebuilds servers from the singleton and
 * copies each entry's selected flag into the adapter's check state. confirmSelection writes the
 * checks back, saves, and returns result 100. Additions come back from WmsLayerSelectActivity with
 * result 998, and both additions and deletions are saved before the list is reloaded.
 */
package com.melvilor.layer.wfs;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.WmsLayerAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.layer.wms.WmsLayerConfig;
import com.melvilor.layer.wms.WmsLayerManager;
import com.melvilor.layer.wms.WmsLayerSelectActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class WfsServerConfigManageActivity extends CommonGridBaseActivity {

  /**
   * The adapter's backing list. It holds the singleton's own config objects in the same order, so
   * grid positions equal manager indices.
   */
  ArrayList<WmsLayerConfig> servers = new ArrayList<>();

  private void loadServers() {
    servers.clear();
    for (int i = 0; i < WmsLayerManager.getInstance().size(); ++i) {
      WmsLayerConfig wmsLayerConfig = WmsLayerManager.getInstance().get(i);
      this.servers.add(wmsLayerConfig);

      // Restores each row's check from its stored flag.
      selectionManager.setItemChecked(i, wmsLayerConfig.selected);
    }

    selectionManager.notifyDataSetChanged();
  }

  @Override
  public void onSelectModeChanged() {
    super.onSelectModeChanged();

    // The bottom buttons are hidden while selection mode is active.
    setVisibilityById(
        R.id.linearLayout_Button,
        (selectionManager.isSelectionMode()) ? View.GONE : View.VISIBLE);
  }

  @Override
  protected void onAddItem() {

    Intent intent = new Intent(this, WmsLayerSelectActivity.class);

    startActivityForResult(intent, R.id.button_Add);
  }

  @Override
  public void openItem(int position) {}

  @Override
  public void onItemClicked(int position) {
    if (this.selectionManager.isSelectionMode()) {
      this.selectionManager.toggleSelection(position);
    } else {
      // Outside selection mode, a tap toggles the check only when the network map type is enabled.
      if (SystemConfig.getInstance().getNetworkMapType().isEnabled()) {
        this.selectionManager.toggleSelection(position);
      }
    }
  }

  @Override
  protected void setupAdapter() {
    shareEnabled = true;

    try {
      if (selectionManager == null) {
        // 如果 adapter 还没初始化，则初始化
        selectionManager = new WmsLayerAdapter(this, this, servers);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    gridView.setAdapter(selectionManager);
    gridView.setOnTouchListener(null);

    // Runs after the adapter exists, because loadServers sets its checks.
    loadServers();
  }

  @Override
  protected void deleteItem(int position) {

  }

  @Override
  protected void deleteItems(ArrayList<Integer> positions) {

    // Walks the positions list from its end, so with ascending positions each removal leaves the
    // lower indices valid: [1, 3] removes 3 and then 1.
    for (int i = positions.size() - 1; i >= 0; --i) WmsLayerManager.getInstance().removeAt(positions.get(i));

    // Saved before reloading so the stored list matches the grid.
    WmsLayerManager.getInstance().save();

    clearBatchMode();

    loadServers();
  }

  public void onDataLoaded() {}

  public void onDataReset() {}

  @Override
  protected void exportItems() {}

  @Override
  protected void importItems() {}

  @Override
  protected void toggleBatchMode() {}

  @Override
  protected void confirmSelection() {

    // With network maps disabled, no checks are saved and no result is set; the screen simply
    // closes.
    if (SystemConfig.getInstance().getNetworkMapType().isEnabled()) {
      ArrayList<Integer> positions = this.selectionManager.getSelectedPositions();
      for (int i = 0; i < WmsLayerManager.getInstance().size(); ++i) {
        // Each entry's flag becomes whether its index is checked.
        WmsLayerManager.getInstance().get(i).selected = positions.contains(i);
      }

      WmsLayerManager.getInstance().save();

      setResult(100);
    }

    finish();
  }

  @Override
  protected void shareItems() {
    ArrayList<Integer> selectPositions = this.selectionManager.getSelectedPositions();
    if (selectPositions.size() <= 0) return;

    WmsLayerManager shareServerList = new WmsLayerManager();

    // The joined names serve as the share content and, hashed with MD5, as the file name in the
    // project cache path, so the same selection maps to the same file.
    String shareTitle = "";
    for (int i = 0; i < selectPositions.size(); i++) {
      WmsLayerConfig positionPair = WmsLayerManager.getInstance().get(selectPositions.get(i));
      if (0 != i) shareTitle += ",";
      shareTitle += positionPair.name;
      shareServerList.add(positionPair);
    }

    String filePathName =
        TextUtil.format2(
            "%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(shareTitle));

    shareServerList.saveToFile(filePathName);

    Intent intent = new Intent();
    intent.setClass(this, ShareDataUploadActivity.class);
    intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_WMS_CONFIG_LIST.getCode());
    intent.putExtra("ShareContent", shareTitle);
    if (filePathName.length() > 0) {
      intent.putExtra("ShareFilePath", filePathName);
    }
    this.startActivityForResult(intent, 0x0110);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == 998 && null != data) {

      if (requestCode == R.id.button_Add) {
        // A server added in WmsLayerSelectActivity arrives as extras and is appended, saved and
        // shown.
        WmsLayerConfig wmsLayerConfig = new WmsLayerConfig();

        wmsLayerConfig.name = data.getStringExtra("ServerName");
        wmsLayerConfig.remark = data.getStringExtra("Remark");
        wmsLayerConfig.baseUrl = data.getStringExtra("BaseUrl");
        wmsLayerConfig.configUrl = data.getStringExtra("ConfigUrl");

        WmsLayerManager.getInstance().add(wmsLayerConfig);

        WmsLayerManager.getInstance().save();

        loadServers();
      }
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_wms_server_manage;
  }
}
