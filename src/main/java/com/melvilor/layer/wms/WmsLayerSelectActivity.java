/*
 * Shows the layers of the shared WmsService session and turns a selection into a saved WMS layer
 * configuration. Setup immediately opens AddWmsServerActivity. Its result either carries a ready
 * ConfigUrl, which is forwarded unchanged, or means wmsSession now holds parsed capabilities,
 * whose layers fill the grid filtered by the search text. Confirming asks for a name, builds SRS
 * or CRS and LAYERS parameters from the checked layers, and returns ServerName, Remark, BaseUrl
 * and ConfigUrl under CONFIG_PAGE_RESULT_CODE; closing the page clears wmsSession.
 */
package com.melvilor.layer.wms;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.ProjectCheckAdapter;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.NamePair;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WmsLayerSelectActivity extends CommonGridBaseActivity {

    /**
     * Shared with AddWmsServerActivity, which creates it and fills it on a worker thread. After
     * the add page returns, this page closes if it finds the session null.
     */
    public static WmsService wmsSession = null;

    /**
     * Result code used throughout this flow to mark a result that carries server or configuration
     * extras.
     */
    public static final int CONFIG_PAGE_RESULT_CODE = 998;

    /**
     * Name returned by the add page, used to prefill the save dialog.
     */
    private String serverName = "";

    /**
     * Backing list handed to the adapter by reference; refreshLayerList clears and refills it in
     * place.
     */
    private ArrayList<NamePair> layerItems = new ArrayList<>();
    /**
     * Address handed back to the add page when it is opened; empty until a capabilities load has
     * returned one.
     */
    private String serverUrl = "";


    /**
     * Returns an empty string for no layers or no session, otherwise a string starting with '&'.
     * For example, layers a and b on a 1.3.0 server where EPSG:4326 wins give
     * &CRS=EPSG:4326&LAYERS=a,b.
     */
    private String buildLayerParams(ArrayList<String> layers){
        if (layers.size() == 0 || wmsSession == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();

        // 选择支持图层最多的 SRS，数量相同时按加入顺序优先，即优先 EPSG:4326
        Map<String, Integer> srsMap = new LinkedHashMap<>();
        // The five candidates start at zero, and their insertion order is the tie-break order used
        // below.
        srsMap.put("EPSG:4326", 0);
        srsMap.put("EPSG:3857", 0);
        srsMap.put("CRS:84", 0);
        srsMap.put("EPSG:6706", 0);
        srsMap.put("EPSG:5514", 0);
        for (int i = 0; i < layers.size(); i++) {
            WmsLayer layer = wmsSession.findLayerByName(layers.get(i));
            // Each selected layer receives the map through countSupportedSrs to update the
            // candidate counts.
            layer.countSupportedSrs(srsMap);
        }
        String srsItem = "";
        // Starting at -1 lets the first key win even when every count is zero, so EPSG:4326 is the
        // fallback. With 2 layers where 4326 counts 1 and 3857 counts 2, 3857 replaces 4326 and,
        // matching the layer count, ends the loop.
        int nSrsMaxCount = -1;
        for (String key : srsMap.keySet())
        {
            int nCount = srsMap.get(key);
            if (nCount > nSrsMaxCount)
            {
                srsItem = key;
                nSrsMaxCount = nCount;
            }

            // 已找到所有图层都支持的 SRS
            if (nCount == layers.size())
                break;
        }


        builder.append("&");

        // 是否 WMS 1.3 版本
        if (wmsSession.getVersion().equals(WmsService.VERSION_1_3_0))
        {
            builder.append("CRS=");
        }
        else
        {
            builder.append("SRS=");
        }

        builder.append(srsItem);

        builder.append("&LAYERS=");

        int cnt = 0;
        // Names are joined by commas with no trailing separator, so 3 names give 2 commas.
        for (String name : layers) {
            builder.append(name);
            if (++cnt < layers.size()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    // 按过滤文本刷新当前会话的图层列表
    private void refreshLayerList() {
        // With no session the list is simply emptied; the adapter is notified in both cases.
        layerItems.clear();
        if (wmsSession != null) {
            String filter = this.getTextById(R.id.editText_Select);
            List<WmsLayer> layers = wmsSession.getLayers();
            for (int i = 0; i < layers.size(); i++) {
                String name = layers.get(i).getName();
                String title = layers.get(i).getTitle();

                // Case-sensitive substring match against title or name, and an empty filter keeps
                // every layer. The pair's second part, the layer name, is what confirmSelection
                // reads back as value.
                if (filter.isEmpty() || title.indexOf(filter) >= 0 || name.indexOf(filter) >= 0) {
                    layerItems.add(new NamePair(title, name));
                }
            }
        }
        selectionManager.notifyDataSetChanged();
    }


    @Override
    protected int getLayoutId(){
        return R.layout.activity_wms_layer_select;
    }

    @Override
    protected void setupAdapter(){
        // Besides wiring the filter and adapter, this method ends by launching the add page, so
        // the list is filled only after that page returns.
        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        if (inputView != null && SystemConfig.getInstance().isReady())
        {
            bindInputView(R.id.editText_Select, inputView);
        }

        ((CustomEditText)findViewById(R.id.editText_Select)).addTextChangedListener(new TextWatcher() {
            String lastText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the refresh when the text equals the last filtered text, so repeated
                // change events with the same content don't rebuild the list.
                if (lastText.equals(WmsLayerSelectActivity.this.getTextById(R.id.editText_Select)))
                {
                    return;
                }

                lastText =WmsLayerSelectActivity.this.getTextById(R.id.editText_Select);
                refreshLayerList();
            }
        });

        // 全选按钮
        this.setClickListenerById(R.id.button_Select_Range, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks or unchecks every item to match the button's checked state.
                selectionManager.setAllChecked(getCheckedById(R.id.button_Select_Range));
            }
        });

        try {
            // The adapter is created once and reused if setup runs again. If construction throws,
            // the grid gets no adapter and the list is not loaded.
            if (selectionManager == null) {
                selectionManager = new ProjectCheckAdapter(this, this, layerItems);
                selectionManager.setSelectionMode(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);

        gridView.setOnTouchListener(null);

        refreshLayerList();

        // 直接打开添加服务器页面
        onAddItem();
    }

    @Override
    protected void onAddItem(){
        // 将URL传递到添加配置界面进行详细修改
        Intent intent = new Intent(this, AddWmsServerActivity.class);
        // Empty on the first launch; after a capabilities load it holds the connected address, so
        // reopening the add page starts from it.
        intent.putExtra("ServerUrl", serverUrl);

        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    public void finish(){
        // Hides a visible input container instead of closing. The real close also drops the shared
        // session, so the next visit starts without old layers.
        View inputLayout = findViewById(R.id.inputViewCustom);
        if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE){
            inputLayout.setVisibility(View.GONE);
        }
        else {
            wmsSession = null;
            super.finish();
        }
    }

    @Override
    protected void confirmSelection() {
        // Nothing happens when no layer is checked.
        ArrayList<Integer> selectItem = selectionManager.getSelectedPositions();
        if (selectItem.size() <= 0)
            return;

        // 选择的图层清单
        ArrayList<String> layers = new ArrayList<>();

        // 以第一个能找到的图层的描述作为备注
        String remark = "";

        for (int i = 0; i < selectItem.size(); i++)
        {
            NamePair namePair = (NamePair) selectionManager.getItem(selectItem.get(i));

            layers.add(namePair.value);

            if (remark.isEmpty())
            {
                // layers grows in step with i, so layers.get(i) is the name just added. The first
                // selected layer found in the session supplies its title as the remark.
                WmsLayer layer = WmsLayerSelectActivity.wmsSession.findLayerByName(layers.get(i));
                if (layer != null)
                {
                    remark = layer.getTitle();
                }
            }
        }

        LayoutInflater layoutInflater = LayoutInflater.from(AppHelper.currentActivity);
        View nameInputView = layoutInflater.inflate(R.layout.layout_input_name, null, false);
        CustomEditTextLayout editTextLayout = nameInputView.findViewById(R.id.editText_Name);
        editTextLayout.setTextSafely(this.serverName);
        MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, nameInputView, AppHelper.getStringById(R.string.command_function_save_config), AppHelper.getStringById(R.string.button_ok), AppHelper.getStringById(R.string.button_cancel));
        final String remarkText = remark;
        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view, DialogInterface dialog, int which) {
                CustomEditTextLayout editTextLayout = view.findViewById(R.id.editText_Name);
                String name = editTextLayout.getText().toString().trim();
                if (name.isEmpty()) {
                    clearTextById(R.string.string_prompt_input_name_error);
                    return;
                }

                // Parameters are built only on OK, from the layers gathered when the dialog
                // opened; BaseUrl and the final GetMap URL come from the session.
                String configUrl = buildLayerParams(layers);
                Intent intent = new Intent();
                intent.putExtra("ServerName", name);
                intent.putExtra("Remark", remarkText);
                intent.putExtra("BaseUrl", wmsSession.getBaseUrl());
                intent.putExtra("ConfigUrl", wmsSession.buildGetMapUrl(configUrl));
                WmsLayerSelectActivity.this.setResult(CONFIG_PAGE_RESULT_CODE, intent);

                // Hidden first so the overridden finish actually closes the page.
                WmsLayerSelectActivity.this.setVisibilityById(R.id.inputViewCustom, View.GONE);
                WmsLayerSelectActivity.this.finish();
            }

            @Override
            public void onNegativeClick(View view, DialogInterface dialog, int which) {
            }
        });
        messageDialog.show();

    }

    @Override
    public void onSelectionChanged() {
        // 只选中一项时显示范围选择按钮，选中多项时隐藏该按钮并取消勾选
        ArrayList<Integer> selectItem = selectionManager.getSelectedPositions();
        // For example, 0 selected hides the button, 1 shows it, and 3 hide it and clear its
        // checked state.
        if (selectItem.size() < 2)
        {
            setVisibilityById(R.id.button_Select_Range, selectItem.size() == 1 ? View.VISIBLE : View.GONE);
        }
        else
        {
            setVisibilityById(R.id.button_Select_Range, View.GONE);
            this.setCheckedById(R.id.button_Select_Range, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Both outcomes of the add page arrive with the same result code. A non-empty ConfigUrl
        // marks a direct GetMap entry; otherwise the add page has loaded capabilities into
        // wmsSession.
        if (requestCode == R.id.button_Add) {
            if (CONFIG_PAGE_RESULT_CODE == resultCode && data != null) {
                // 从添加服务器界面返回
                serverName = data.getStringExtra("ServerName");
                // 判断URL是否为config Url
                String configUrl = data.getStringExtra("ConfigUrl");
                if (configUrl != null && !configUrl.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("ServerName", serverName);
                    intent.putExtra("Remark", "");
                    intent.putExtra("BaseUrl", data.getStringExtra("BaseUrl"));
                    intent.putExtra("ConfigUrl", configUrl);
                    this.setResult(CONFIG_PAGE_RESULT_CODE, intent);

                    setVisibilityById(R.id.inputViewCustom, View.GONE);
                    finish();
                    return;
                } else {
                    this.serverUrl = data.getStringExtra("ServerUrl");
                    refreshLayerList();
                }
            }

            // Also reached when the add page was cancelled or returned without extras; with no
            // session there is nothing to select, so this page closes as well.
            if (wmsSession == null)
            {
                setVisibilityById(R.id.inputViewCustom, View.GONE);
                finish();
            }
        }
    }


    //region stub of CommonGridBaseActivity

    //region for delete item
    @Override
    protected void deleteItems(ArrayList<Integer> selectItem) {

    }

    /**
     * This and the other inherited list actions below have empty bodies on this page, and
     * clearBatchMode just returns false.
     */
    @Override
    protected void deleteItem(int nIndex) {

    }
    //endregion


    //region for export items
    @Override
    protected void exportItems() {

    }
    //endregion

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

    @Override
    public boolean clearBatchMode() {
        return false;
    }


    @Override
    public void onDataChanged() {

    }

    //region for share item
    @Override
    protected void shareItems() {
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
