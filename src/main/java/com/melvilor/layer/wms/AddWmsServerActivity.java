/*
 * Collects a WMS address and turns it into a result for the calling page in one of two ways. A URL
 * containing REQUEST=GetMap is saved directly after a name dialog, which returns ServerName,
 * BaseUrl and ConfigUrl. Any other URL is parsed into a new WmsService stored in the static
 * WmsLayerSelectActivity.wmsSession, and its capabilities are fetched on a background thread. On
 * success the page returns ServerName and ServerUrl, and the layer-select page then reads that
 * session. Worker threads reach the UI only through handler message codes 0 to 3, and a server
 * chosen from WmsServerManageActivity refills the URL and starts the capabilities load at once.
 */
package com.melvilor.layer.wms;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.DebugFileManager;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.software.settings.SystemConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * WMS服务器URL输入页
 */
public class AddWmsServerActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Name that goes back as ServerName. It is set from a server picked on the list page,
     * prefilled into the GetMap name dialog, and reset to empty before a plain connect or a test.
     */
    private String serverName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_wms_server_add);

        this.initViews();
    }

    /**
     * Runs on create and again after every configuration change, so each listener here is attached
     * to the freshly inflated views.
     */
    private void initViews() {
        // 填入调用方传入的初始 URL。
        setTextById(R.id.editText_URL, getIntent().getStringExtra("ServerUrl"));

        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        // The custom input view is bound only when SystemConfig reports ready; otherwise the three
        // fields are left unbound.
        if (inputView != null && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_URL, inputView);
            bindInputView(R.id.editText_User, inputView);
            bindInputView(R.id.editText_Password, inputView);
        }

        ((CustomEditText) findViewById(R.id.editText_URL)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 完整 GetMap URL 可以直接保存；能力描述 URL 则需要先连接才能选择图层。
                AddWmsServerActivity.this.setTextById(R.id.button_OK, s.toString().contains("REQUEST=GetMap") ? AddWmsServerActivity.this.getString(R.string.button_ok) : AddWmsServerActivity.this.getString(R.string.button_connect));

            }
        });

        ((CustomLabelLayout) findViewById(R.id.labelLayout_Param)).setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从标签右侧打开服务器列表，选中后这里会自动回填 URL 并触发连接。
                Intent intent = new Intent(AddWmsServerActivity.this, WmsServerManageActivity.class);
                // The layout id doubles as the request code, and onActivityResult matches it to
                // know the result came from the server list.
                startActivityForResult(intent, R.id.labelLayout_Param);
            }
        });

        this.setClickListenerById(R.id.button_Cancel, this);
        this.setClickListenerById(R.id.button_OK, this);
        this.setClickListenerById(R.id.button_Test, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The locale is re-applied before the layout is re-inflated so the new views pick up the
        // new language; initViews then refills the URL field from the launching Intent's ServerUrl
        // extra, replacing text typed since.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_wms_server_add);

        initViews();
    }

    /**
     * Chooses the save path with the same case-sensitive REQUEST=GetMap substring test that labels
     * the OK button, so the button text matches what happens here.
     */
    private void saveServer() {
        String url = this.getTextById(R.id.editText_URL);
        if (url.isEmpty()) {
            // 空地址时不做任何处理。
            return;
        }

        if (url.contains("REQUEST=GetMap")) {
            // 完整 GetMap URL 只需要再输入一个配置名称即可保存。
            LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
            View nameInputView = inflater.inflate(R.layout.layout_input_name, null, false);
            CustomEditTextLayout editTextLayout = nameInputView.findViewById(R.id.editText_Name);
            // Prefills the dialog with serverName, for example the name of a server picked from
            // the list page.
            editTextLayout.setTextSafely(this.serverName);
            MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, nameInputView,
                    AppHelper.getStringById(R.string.command_function_save_config),
                    AppHelper.getStringById(R.string.button_ok),
                    AppHelper.getStringById(R.string.button_cancel));
            messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view, DialogInterface dialog, int which) {
                    CustomEditTextLayout editTextLayout = view.findViewById(R.id.editText_Name);
                    String name = editTextLayout.getText().toString().trim();
                    // With a blank or whitespace-only name, nothing is returned and the page is
                    // not finished.
                    if (name.isEmpty()) {
                        clearTextById(R.string.string_prompt_input_name_error);
                        return;
                    }

                    // The prefix is rebuilt from the field's current text. BaseUrl is the prefix
                    // text before its first '?', so the prefix has to contain one, and ConfigUrl
                    // is the whole prefix.
                    String configUrl = WmsService.buildGetMapPrefix(getTextById(R.id.editText_URL));
                    Intent intent = new Intent();
                    intent.putExtra("ServerName", name);
                    intent.putExtra("BaseUrl", configUrl.substring(0, configUrl.indexOf("?")));
                    intent.putExtra("ConfigUrl", configUrl);
                    // Uses the same result code as the capabilities path; WmsLayerSelectActivity
                    // tells the two apart by whether ConfigUrl is present.
                    AddWmsServerActivity.this.setResult(WmsLayerSelectActivity.CONFIG_PAGE_RESULT_CODE, intent);
                    AddWmsServerActivity.this.finish();
                }

                @Override
                public void onNegativeClick(View view, DialogInterface dialog, int which) {
                    // 取消名称输入时保持当前页面不变。
                }
            });
            messageDialog.show();
        } else {
            // Cleared so that a typed address is returned without the name of a previously picked
            // server.
            this.serverName = "";
            // 普通服务地址需要先连接获取 Capabilities，连接结果由 handler 处理。
            loadCapabilities(url);
        }
    }

    // 测试按钮只验证服务能否返回 Capabilities，并把请求和返回内容写入调试日志。
    private void testConnection() {
        String url = this.getTextById(R.id.editText_URL);
        if (url.isEmpty()) {
            // 没有输入地址时不发网络请求。
            return;
        }

        // Replaces the shared session just as loadCapabilities does. Handler message 3 later sets
        // it back to null, so a test leaves no session for the layer-select page.
        this.serverName = "";
        WmsLayerSelectActivity.wmsSession = new WmsService();
        WmsLayerSelectActivity.wmsSession.parseUrl(url);

        // One log file per day, named by its yyyyMMdd date, receives the typed URL and then either
        // the response body or the exception text.
        String logFileName = "Debug_wms_" + TextUtil.formatDate("yyyyMMdd", new Date(System.currentTimeMillis())) + ".txt";
        DebugFileManager.writeLog(logFileName, url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Posted from the worker thread but handled on the thread that created the
                    // handler, where code 0 shows the waiting state.
                    handler.sendEmptyMessage(0);

                    URL serverUrl = new URL(WmsLayerSelectActivity.wmsSession.buildCapabilitiesUrl());
                    conn = (HttpURLConnection) serverUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);

                    InputStream inputStream = conn.getInputStream();

                    // 把服务端返回内容写入调试日志。
                    String result = "";
                    byte[] buffer = new byte[1024];
                    int len;
                    // Appends chunks of up to 1024 bytes, each decoded with the default charset,
                    // until read reports end of stream.
                    while ((len = inputStream.read(buffer)) > 0) {
                        result += new String(buffer, 0, len);
                    }
                    DebugFileManager.writeLog(logFileName, result);

                    // 通知主线程结束等待状态并清空会话。
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();

                    DebugFileManager.writeLog(logFileName, e.toString());

                    // Success and failure both post 3, so the waiting state ends and the session
                    // is dropped either way.
                    handler.sendEmptyMessage(3);
                }
                finally {
                    // The connection is released whether the request succeeded or threw.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * The session is created and parsed synchronously on the caller's thread; only the network
     * request and capabilities parsing run on the worker.
     */
    private void loadCapabilities(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }

        // 新建会话对象，连接成功后供图层选择页使用。
        WmsLayerSelectActivity.wmsSession = new WmsService();
        WmsLayerSelectActivity.wmsSession.parseUrl(url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    handler.sendEmptyMessage(0);

                    // The capabilities URL comes from the session just set up by parseUrl. A
                    // connect or read that exceeds 8000 ms throws and ends in message 2.
                    URL serverUrl = new URL(WmsLayerSelectActivity.wmsSession.buildCapabilitiesUrl());
                    conn = (HttpURLConnection) serverUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);

                    InputStream inputStream = conn.getInputStream();
                    // Parses straight from the response stream into the shared session; any
                    // exception here posts 2 instead of 1.
                    WmsLayerSelectActivity.wmsSession.parseCapabilities(inputStream);

                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();

                    handler.sendEmptyMessage(2);
                }
                finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Created as an activity field on the UI thread, so handleMessage runs there. Codes are 0
     * start waiting, 1 capabilities loaded, 2 load failed and 3 test finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 开始连接，显示等待状态。
                    setWaitingVisible(true);
                    break;
                case 1:
                    // 连接成功后把名称和 URL 通过 Intent 返回给上级页面。
                    setWaitingVisible(false);

                    Intent intent = new Intent();
                    intent.putExtra("ServerName", serverName);
                    intent.putExtra("ServerUrl", getTextById(R.id.editText_URL));
                    AddWmsServerActivity.this.setResult(WmsLayerSelectActivity.CONFIG_PAGE_RESULT_CODE, intent);

                    // The input container is hidden first because the overridden finish only hides
                    // a visible container instead of closing the page.
                    AddWmsServerActivity.this.setVisibilityById(R.id.inputViewCustom, View.GONE);
                    AddWmsServerActivity.this.finish();
                    break;
                case 2:
                    // 连接失败：提示并清空会话。
                    clearTextById(R.string.string_prompt_connect_failed);
                    setWaitingVisible(false);
                    // A failed load leaves no half-filled session behind for the layer-select
                    // page.
                    WmsLayerSelectActivity.wmsSession = null;
                    break;
                case 3:
                    // 测试请求完成后清空会话
                    setWaitingVisible(false);
                    WmsLayerSelectActivity.wmsSession = null;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void finish(){
        // 输入容器仍打开时，优先关闭输入容器而不是退出整个添加页。
        View view = findViewById(R.id.inputViewCustom);
        // The first finish call hides a visible input container and a later call closes the page,
        // which is why callers that must close set it to GONE beforehand.
        if (view != null && view.getVisibility() == View.VISIBLE){
            view.setVisibility(View.GONE);
        }
        else {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == WmsLayerSelectActivity.CONFIG_PAGE_RESULT_CODE && data != null) {
            if (requestCode == R.id.labelLayout_Param) {
                // 在列表页选中服务器后，回填 URL 并直接进入连接流程。
                serverName = data.getStringExtra("ServerName");
                // The URL is read back from the field after setting it, so loadCapabilities gets
                // exactly the text the field holds.
                setTextById(R.id.editText_URL, data.getStringExtra("ServerUrl"));

                loadCapabilities(this.getTextById(R.id.editText_URL));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_Cancel:{
                // Hiding first makes the overridden finish close the page rather than only the
                // container; no result is set on this path.
                setVisibilityById(R.id.inputViewCustom, View.GONE);
                finish();
                break;
            }
            case R.id.button_OK:{
                // 输入完整 GetMap 时直接保存，输入普通服务器地址时走连接和图层选择流程。
                saveServer();
                break;
            }
            case R.id.button_Test:{
                // 测试只验证连接，不进入图层选择页。
                testConnection();
                break;
            }
            default:
                break;
        }
    }
    

}
