/*
 * Lets the user load a WFS server's capabilities from a URL, filter its feature types, check some
 * of them and return them as a new layer. The Update button, or a server picked in
 * WmsServerManageActivity, calls loadCapabilities. That method fetches and parses the capabilities
 * on a worker thread and reports back through messageHandler on the main thread, which shows only
 * the result for the current wfsService. refreshList rebuilds layerItems, the list shared with the
 * grid adapter, from that service and the filter text. confirmSelection asks for a layer name and
 * returns the feature URL and layer config with result code 998.
 */
package com.melvilor.layer.wfs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.ProjectCheckAdapter;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.layer.wms.WmsServerManageActivity;
import com.melvilor.project.NamePair;
import com.melvilor.software.settings.SystemConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WfsMapDownloadActivity extends CommonGridBaseActivity {

  /**
   * Title of the server picked from the server list. When it is set and the filter is empty,
   * refreshList first narrows the layers to that title. It stays empty for a typed URL.
   */
  private String serverName = "";
  private WfsService wfsService = null;
  /**
   * Backs the grid adapter directly, so it is cleared and refilled in place and each refill is
   * followed by notifyDataSetChanged.
   */
  private ArrayList<NamePair> layerItems = new ArrayList<>();

  private void updateLayers() {
    String urlString = getTextById(R.id.editText_URL);
    if (urlString.isEmpty()) return;

    // A typed URL is not tied to a saved server, so the title filter from an earlier pick is
    // dropped.
    serverName = "";
    loadCapabilities(urlString);
  }

  private void loadCapabilities(String urlString) {
    setVisibilityById(R.id.inputViewCustom, View.GONE);

    if (urlString == null || urlString.isEmpty()) {
      return;
    }

    // A fresh service is created on every load. The worker thread keeps its own reference to it,
    // so a later load or finish does not change which service it fills.
    final WfsService service = new WfsService();
    service.parseUrl(urlString);
    this.wfsService = service;

    // 在后台线程中执行网络请求
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                HttpURLConnection connection = null;
                try {
                  // Posts message 0 so the main thread shows the waiting indicator; the worker
                  // itself never touches views.
                  messageHandler.sendEmptyMessage(0);
                  URL url = new URL(service.getCapabilitiesUrl());
                  connection = (HttpURLConnection) url.openConnection();
                  connection.setRequestMethod("GET");
                  // Connecting and reading each time out after 8000 ms. A timeout lands in the
                  // catch block and posts failure message 2.
                  connection.setConnectTimeout(8000);
                  connection.setReadTimeout(8000);

                  InputStream inputStream = connection.getInputStream();
                  service.parseCapabilities(inputStream);

                  // The service object rides along in message 1 so the handler can tell whether it
                  // still belongs to the current load.
                  messageHandler.sendMessage(messageHandler.obtainMessage(1, service));
                } catch (Exception e) {
                  e.printStackTrace();
                  messageHandler.sendEmptyMessage(2);
                } finally {
                  // The disconnect runs on success and on failure alike.
                  if (connection != null) {
                    connection.disconnect();
                  }
                }
              }
            })
        .start();
  }

  private void refreshList() {
    layerItems.clear();

    if (this.wfsService != null) {
      String text = getTextById(R.id.editText_Select);
      List<WfsFeatureType> usedWfsLayerList = null;
      // With no filter text and a picked server, only layers matching the server title are listed.
      // A null or empty match falls back to all layers.
      if (text.isEmpty() && !serverName.isEmpty())
        usedWfsLayerList = this.wfsService.getLayersByTitle(serverName);

      if (usedWfsLayerList == null || usedWfsLayerList.size() <= 0)
        usedWfsLayerList = this.wfsService.getLayers();

      for (int i = 0; i < usedWfsLayerList.size(); ++i) {
        String strKey = usedWfsLayerList.get(i).getName();
        String strValue = usedWfsLayerList.get(i).getTitle();
        // Matching is a case-sensitive substring test on title or name. With the filter "road", a
        // layer named "main_roads" is kept but one titled only "Roads" is not.
        if (text.isEmpty() || strValue.indexOf(text) >= 0 || strKey.indexOf(text) >= 0)
          layerItems.add(new NamePair(strValue, strKey));
      }
    }

    // Runs even when no service is loaded, so the grid shows the cleared list.
    selectionManager.notifyDataSetChanged();
  }

  @Override
  protected void onAddItem() {}

  @Override
  protected void setupAdapter() {

    // 设置远程URL输入框
    CustomInputView inputView = findViewById(R.id.inputViewCustom);
    if (null != inputView) {
      if (SystemConfig.getInstance().isReady()) {
        bindInputView(R.id.editText_URL, inputView);
        bindInputView(R.id.editText_Select, inputView);
      }
    }

    ((CustomEditText) findViewById(R.id.editText_Select))
        .addTextChangedListener(
            new TextWatcher() {

              String lastText = "";

              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {}

              @Override
              public void afterTextChanged(Editable s) {

                // Skips the refresh when the text equals the last text seen, so redundant change
                // events do not rebuild the list.
                if (lastText.equals(getTextById(R.id.editText_Select))) return;

                lastText = getTextById(R.id.editText_Select);

                refreshList();
              }
            });

    setClickListenerById(
        R.id.button_Cancel,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
          }
        });

    CustomTextViewLayoutSelect cbDataType = findViewById(R.id.layoutSelect_DataType);
    // WFS is the only entry, so position 0 always applies: Cancel is hidden and Update is shown.
    cbDataType.addLabel("WFS");
    cbDataType.setOnItemSelectListener(
        new CustomTextViewLayoutSelect.OnItemSelectListener() {
          @Override
          public void onItemSelected(View view, String item, int position) {
            setVisibilityById(R.id.button_Cancel, (0 == position) ? View.GONE : View.VISIBLE);
            setVisibilityById(R.id.button_Update, (0 == position) ? View.VISIBLE : View.GONE);
          }
        });
    cbDataType.selectById(0);

    setClickListenerById(
        R.id.button_Update,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            updateLayers();
          }
        });

    setClickListenerById(
        R.id.button_Select_Range,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Range selection follows the button's own check state.
            selectionManager.setSelectionMode(getCheckedById(R.id.button_Select_Range));
          }
        });

    // Picking a saved server is offered only in Korean. The label layout's id serves as the
    // request code, which onActivityResult matches.
    if (AppHelper.isKoreanLanguage()) {
      CustomLabelLayout labelLayout = findViewById(R.id.labelLayout_Param);
      labelLayout.setOnRightClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              Intent intent = new Intent(WfsMapDownloadActivity.this, WmsServerManageActivity.class);

              intent.putExtra("WfsServer", true);

              startActivityForResult(intent, R.id.labelLayout_Param);
            }
          });
    }

    try {
      // Created once. Later setupAdapter calls reuse the adapter already bound to layerItems.
      if (selectionManager == null) {
        // 如果 adapter 还没初始化，则初始化
        selectionManager = new ProjectCheckAdapter(this, this, layerItems);
        ((ProjectCheckAdapter) selectionManager).setEditable(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    gridView.setAdapter(selectionManager);
    gridView.setOnTouchListener(null);

    // Runs after the adapter is set, because refreshList calls notifyDataSetChanged on it.
    refreshList();

    onAddItem();
  }

  @Override
  protected void deleteItem(int position) {}

  @Override
  protected int getLayoutId() {
    return R.layout.activity_wfs_server_add;
  }

  @Override
  protected void deleteItems(ArrayList<Integer> positions) {}

  public void onDataLoaded() {}

  public void onDataReset() {}

  @Override
  protected void exportItems() {}

  @Override
  protected void importItems() {}

  @Override
  protected void toggleBatchMode() {}

  @Override
  protected void shareItems() {}

  @Override
  protected void confirmSelection() {

    ArrayList<Integer> positions = selectionManager.getSelectedPositions();
    if (positions.size() <= 0) return;

    // The layer list joins each pair's value with commas, and the config joins "value,key" pairs
    // with semicolons. Two pairs (a,x) and (b,y) give "a,b" and "a,x;b,y".
    String strLayerList = "";
    String strServerConfig = "";
    for (int i = 0; i < positions.size(); ++i) {
      NamePair pair = (NamePair) selectionManager.getItem(positions.get(i));
      if (!strLayerList.isEmpty()) strLayerList += ",";
      strLayerList += pair.value;

      if (!strServerConfig.isEmpty()) strServerConfig += ";";
      strServerConfig += TextUtil.format2("%s,%s", pair.value, pair.key);
    }

    LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
    View inputView = inflater.inflate(R.layout.layout_input_name, null /*parent view*/, false);
    CustomEditTextLayout editTextPointName = inputView.findViewById(R.id.editText_Name);
    // The picked server name, if any, is offered as the default layer name.
    editTextPointName.setTextSafely(serverName);

    MessageDialog messageDialog =
        new MessageDialog(
            AppHelper.currentActivity,
            inputView,
            AppHelper.getStringById(R.string.command_function_save_config),
            AppHelper.getStringById(R.string.button_ok),
            AppHelper.getStringById(R.string.button_cancel));
    // Copied into final locals so the dialog listener can read them.
    final String layerList = strLayerList;
    final String serverConfig = strServerConfig;
    messageDialog.setListener(
        new MessageDialog.OnButtonClickListener() {

          @Override
          public void onPositiveClick(View view, DialogInterface dialog, int which) {
            CustomEditTextLayout editTextPointName = view.findViewById(R.id.editText_Name);

            String strName = editTextPointName.getText().toString().trim();

            // An empty name shows the input-name error prompt and returns no result.
            if (strName.isEmpty()) {
              clearTextById(R.string.string_prompt_input_name_error);
            } else {

              Intent intent = new Intent();

              intent.putExtra("LayerName", strName);

              // The feature URL is built at click time from the current wfsService and the
              // comma-joined layer list.
              intent.putExtra("ServerUrl", wfsService.getFeatureUrl(layerList, 0));
              intent.putExtra("LayerConfig", serverConfig);

              WfsMapDownloadActivity.this.setResult(998, intent);
              setVisibilityById(R.id.inputViewCustom, View.GONE);
              WfsMapDownloadActivity.this.finish();
            }
          }

          @Override
          public void onNegativeClick(View view, DialogInterface dialog, int which) {}
        });
    messageDialog.show();
  }

  @Override
  public void onSelectionChanged() {
    super.onSelectionChanged();

    int checkNumber = selectionManager.getSelectedPositions().size();
    // The range button shows only when exactly one item is checked. Two or more turn range
    // selection off and uncheck the button.
    if (checkNumber < 2) {
      setVisibilityById(R.id.button_Select_Range, (checkNumber == 1) ? View.VISIBLE : View.GONE);
    } else {
      setVisibilityById(R.id.button_Select_Range, View.GONE);
      selectionManager.setRangeEnabled(false);
      setCheckedById(R.id.button_Select_Range, false);
    }
  }

  @Override
  public boolean clearBatchMode() {
    return false;
  }

  @Override
  public void openItem(int position) {}

  @Override
  public void finish() {

    // While the custom input view is showing, finish only hides it; a second call really finishes.
    View inputViewCustom = findViewById(R.id.inputViewCustom);
    if (null != inputViewCustom && inputViewCustom.getVisibility() == View.VISIBLE) {
      inputViewCustom.setVisibility(View.GONE);
    } else {
      // Clearing the service makes messageHandler drop any capabilities result that arrives after
      // finishing.
      wfsService = null;
      super.finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == 998 && null != data) {

      // Result from the saved-server list. The filter is cleared so the list can narrow by the
      // returned server title, and then capabilities load from the returned URL.
      if (requestCode == R.id.labelLayout_Param) {
        setTextById(R.id.editText_Select, "");

        serverName = data.getStringExtra("ServerName");
        setTextById(R.id.editText_URL, data.getStringExtra("ServerUrl"));
        loadCapabilities(getTextById(R.id.editText_URL));
      }
    }
  }

  /**
   * Created on the main thread with the no-argument constructor, so it handles messages on the
   * main looper and may touch views.
   */
  private Handler messageHandler =
      new Handler() {
        @Override
        public void handleMessage(Message message) {

          switch (message.what) {
            case 0:
              setWaitingVisible(true);
              break;
            case 1:
              // A result from a superseded load, or one arriving after finish cleared wfsService,
              // is ignored, and the waiting indicator stays up for the newer load.
              if (message.obj != wfsService) break;
              setWaitingVisible(false);
              setVisibilityById(R.id.linearLayout_Wfs, View.VISIBLE);
              refreshList();
              break;
            case 2:
              clearTextById(R.string.string_prompt_connect_failed);
              setWaitingVisible(false);
              break;
            case 3:
              setWaitingVisible(false);
              break;

            default:
              break;
          }
        }
      };
}
