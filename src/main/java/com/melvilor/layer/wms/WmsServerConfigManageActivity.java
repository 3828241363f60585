/*
 * Lists the WMS layer configurations held by the WmsLayerManager singleton and lets the user add,
 * delete, enable and share them. Adding runs WmsLayerSelectActivity and appends the returned
 * extras as a new config. Deleting and enabling change the singleton and save it, after which
 * reloadConfigs rebuilds the local configs list that the adapter shares. Sharing writes the
 * selected configs to a cache file and hands it to ShareDataUploadActivity.
 */
package com.melvilor.layer.wms;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.WmsLayerAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class WmsServerConfigManageActivity extends CommonGridBaseActivity {

    /**
     * Holds the manager's entries in manager order, so a grid position equals a manager index.
     */
    ArrayList<WmsLayerConfig> configs = new ArrayList<>();

    /**
     * Checked state mirrors each config's enabled flag. The adapter has to exist before this runs,
     * which setupAdapter arranges.
     */
    private void reloadConfigs() {
        configs.clear();
        for (int i = 0; i < WmsLayerManager.getInstance().size(); i++) {
            WmsLayerConfig config = WmsLayerManager.getInstance().get(i);
            this.configs.add(config);

            selectionManager.setItemChecked(i, config.enabled);
        }
        selectionManager.notifyDataSetChanged();
    }



    @Override
    protected int getLayoutId(){
        return R.layout.activity_wms_server_manage;
    }

    @Override
    protected void setupAdapter(){

        // 设置共享功能
        shareEnabled = true;

        try {
            if (selectionManager == null) {
                selectionManager = new WmsLayerAdapter(this, this, configs);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);

        gridView.setOnTouchListener(null);

        reloadConfigs();
    }

    @Override
    protected void onAddItem() {
        Intent intent = new Intent(this, WmsLayerSelectActivity.class);

        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> selectItem) {
        // Removes from the last position back, so with ascending positions an earlier removal
        // never shifts an index still to be removed; for example, positions 1 and 3 remove 3 and
        // then 1.
        for (int i = selectItem.size() - 1; i >= 0 ; i--)
        {
            WmsLayerManager.getInstance().removeAt(selectItem.get(i));
        }
        // Saved once after all removals, then the list is rebuilt from the manager.
        WmsLayerManager.getInstance().save();
        clearBatchMode();
        reloadConfigs();
    }

    @Override
    protected void confirmSelection() {
        // Enabled flags change only when the current network map type allows checking layers, and
        // result 100 is set only then; the page closes either way. Each config ends up enabled
        // exactly when its position is selected.
        if (SystemConfig.getInstance().getNetworkMapType().isLayerCheckable()) {
            ArrayList<Integer> selectItem = selectionManager.getSelectedPositions();
            for (int i = 0; i < WmsLayerManager.getInstance().size(); i++) {
                WmsLayerConfig config = WmsLayerManager.getInstance().get(i);
                config.enabled = selectItem.contains(i);
            }
            WmsLayerManager.getInstance().save();

            this.setResult(100);
        }
        finish();
    }

    @Override
    public void onSelectModeChanged() {
        super.onSelectModeChanged();

        // The button bar is hidden while selection mode is on.
        setVisibilityById(R.id.linearLayout_Button, selectionManager.isSelectionMode() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClicked(int index){
        // Outside selection mode, a tap toggles only when layers are checkable; otherwise it does
        // nothing.
        if (selectionManager.isSelectionMode())
        {
            selectionManager.toggleSelection(index);
        }
        else {
            if (SystemConfig.getInstance().getNetworkMapType().isLayerCheckable())
            {
                selectionManager.toggleSelection(index);
            }
        }
    }

    // ===== 共享 =====
    // 共享时将选中的配置保存到一个临时文件中
    @Override
    protected void shareItems(){
        ArrayList<Integer> selectItem = selectionManager.getSelectedPositions();
        if (selectItem.size() <= 0)
            return;

        // 将选中的配置存储到临时文件中
        WmsLayerManager wmsLayerManager = new WmsLayerManager();

        // Names are joined with commas, so A and B give "A,B". Its MD5 hex names the cache file,
        // so sharing the same selection again writes to the same path.
        String layerNames = "";
        for (int i = 0; i < selectItem.size(); i++)
        {
            WmsLayerConfig config = WmsLayerManager.getInstance().get(selectItem.get(i));
            if (i != 0)
            {
                layerNames += ",";
            }
            layerNames += config.name;

            wmsLayerManager.add(config);
        }
        String filePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(layerNames));
        wmsLayerManager.saveToFile(filePath);

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_WMS_CONFIG_LIST.getCode());
        intent.putExtra("ShareContent", layerNames);
        if (filePath.length() > 0) {
            intent.putExtra("ShareFilePath", filePath);
        }
        startActivityForResult(intent, 0x110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // A config is added only for the shared result code, and extras are stored as they arrive;
        // for example, Remark is empty for a direct GetMap entry.
        if (WmsLayerSelectActivity.CONFIG_PAGE_RESULT_CODE == resultCode && data != null) {
            if (requestCode == R.id.button_Add) {
                WmsLayerConfig config = new WmsLayerConfig();
                config.name = data.getStringExtra("ServerName");
                config.remark = data.getStringExtra("Remark");
                config.baseUrl = data.getStringExtra("BaseUrl");
                config.configUrl = data.getStringExtra("ConfigUrl");
                WmsLayerManager.getInstance().add(config);
                // 保存到文件
                WmsLayerManager.getInstance().save();
                reloadConfigs();
            }
        }
    }

    //region stub of CommonGridBaseActivity

    //region for delete item
    @Override
    protected void deleteItem(int nIndex) {

    }
    //endregion


    //region for export items
    @Override
    protected void exportItems() {

    }
    //endregion

    @Override
    public void onDataChanged() {

    }

    //region for import items
    @Override
    protected void importItems() {

    }
    //endregion

    //region for toggle batch mode
    @Override
    protected void toggleBatchMode() {

    }
    //endregion


    public void onBackClick() {

    }

    //region for selecting item
    @Override
    public void openItem(int nIndex) {

    }
    //endregion
    //endregion
}
