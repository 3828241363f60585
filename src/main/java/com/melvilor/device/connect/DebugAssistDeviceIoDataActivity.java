/*
 * Debug screen that shows raw text arriving on the device connection and sends typed commands
 * back. A DataListener registered in onCreate turns each byte chunk into a string and posts it to
 * a Handler. The Handler appends it to the on-screen list and scrolls to the end. The OK button
 * pauses or resumes capture, Send writes the command through ConnectionManager, and Clear empties
 * the list. Leaving the screen removes the data listener.
 */
package com.melvilor.device.connect;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.device.command.ConnectionManager;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.DataListener;

import java.util.ArrayList;
import java.util.List;

public class DebugAssistDeviceIoDataActivity extends CommonBaseActivity implements View.OnClickListener {

    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_debug_io);
        
        initViews();
    }

    @Override
    public void finish() {
        View customInputView = findViewById(R.id.inputViewCustom);
        // While the custom input panel is open, finish only hides it, so back closes the panel
        // before the screen.
        if (customInputView != null && customInputView.getVisibility() == View.VISIBLE) {
            customInputView.setVisibility(View.GONE);
            return;
        }
        
        // The listener is cleared before finishing so ConnectionManager no longer delivers data to
        // this activity.
        ConnectionManager.getInstance().clearDataListener();
        super.finish();
    }

    /**
     * While false, incoming data is dropped, not buffered.
     */
    private boolean running = true;

    private void initViews() {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Send, this);
        setClickListenerById(R.id.button_Clear, this);
        
        setVisibilityById(R.id.layoutSelectCustom_Command, View.GONE);
        setVisibilityById(R.id.checkBox_Save, View.GONE);
        
        CustomInputView customInputView = (CustomInputView)findViewById(R.id.inputViewCustom);
        if (customInputView != null && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Command, customInputView);
        }
        
        listView = (ListView) findViewById(R.id.listView_DataList);

        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dataList);

        listView.setAdapter(listAdapter);
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_debug_io);
        
        initViews();
        
        ConnectionManager.getInstance().setDataListener(new DataListener() {
            @Override
            public void onData(int count, byte[] values) {
                if (!running) {
                    return;
                }
                
                // Only the first count bytes are decoded, using the platform default charset.
                String data = new String(values, 0, count);
                postIoData(data, 0);
            }
        });
    }

    public void onClick(View view) {
        if (R.id.button_OK == view.getId()) {
            // The label names the next action: Stop while running, Start while paused.
            running = !running;
            setTextById(R.id.button_OK, getString(running ? R.string.button_stop : R.string.button_start));
        }
        else if (R.id.button_Send == view.getId()) {
            sendCommand();
        }
        else if (R.id.button_Clear == view.getId()) {
            dataList.clear();
            listAdapter.notifyDataSetChanged();
        }
    }

    private void sendCommand() {
        String strCommand = getTextById(R.id.editText_Command);
        if (strCommand.isEmpty()) {
            return;
        }
        
        // Typed backslash-r-backslash-n sequences become a real CR LF, and trim then strips them
        // at the ends along with spaces. For example, AT followed by a typed
        // backslash-r-backslash-n becomes AT, and then AT plus CR LF.
        strCommand = strCommand.replace("\\r\\n", "\r\n");
        strCommand = strCommand.trim();
        
        // The +++ command goes out bare with no line ending; every other command gets exactly one
        // CR LF.
        if (!strCommand.equals("+++"))
        {
            strCommand += "\r\n";
        }

        if (!ConnectionManager.getInstance().sendText(strCommand)) {
            clearTextById(R.string.string_prompt_communication_not_connected);
        }
    }

    private ArrayAdapter<String> listAdapter       = null;
    private List<String>         dataList          = new ArrayList<String>();

    private ListView             listView = null;

    private void postIoData(String text, int decodeType) {
        Message localMessage = new Message();
        localMessage.what = decodeType;
        Bundle localBundle = new Bundle();
        localBundle.putString("io_data", text);
        localMessage.setData(localBundle);
        if (ioHandler != null) {
            ioHandler.sendMessage(localMessage);
        }
    }

    /**
     * Created with no looper argument, the handler runs on the thread that built the activity, so
     * list and adapter changes happen there.
     */
    private Handler ioHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // The list is capped by clearing: once it holds 1001 entries, the next message
                // empties it and it restarts at one line.
                if (dataList.size() > 1000) {
                    dataList.clear();
                }
                
                String strMessage = msg.getData().getString("io_data");
                dataList.add(strMessage);
                listAdapter.notifyDataSetChanged();
                // Jumps to the last row so the newest data stays in view.
                listView.setSelection(listView.getCount() - 1);
                break;

            case 1:
                // Type 1 shows the text through clearText instead of adding it to the list.
                strMessage = msg.getData().getString("io_data");
                
                clearText(strMessage);
                
                break;
            }
        }
    };
}
